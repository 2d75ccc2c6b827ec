// Stand-in for the host IDE (not the real one).
package com.intellij.lang.javascript.formatter

import com.intellij.psi.PsiElement

class JSCodeStyleSettings {
  @JvmField var FORCE_SEMICOLON_STYLE = false
  @JvmField var FORCE_QUOTE_STYlE = false

  companion object {
    private val settings = JSCodeStyleSettings()
    @JvmStatic fun getSettings(element: PsiElement) = settings
  }
}
