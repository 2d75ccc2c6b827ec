// Stand-in for the host IDE (not the real one).
package com.intellij.lang.javascript.dialects

enum class JSLanguageLevel {
  JSX;

  companion object {
    @JvmStatic fun getLevelForJSX() = JSX
  }
}
