// Stand-in for the host IDE (not the real one).
package com.intellij.lang.javascript.dialects

enum class JSLanguageLevel {
  ES6, JSX;

  companion object {
    @JvmStatic fun getLevelForJSX() = JSX
  }
}
