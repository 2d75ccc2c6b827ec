// Stand-in for the host IDE (not the real one): formatting (a no-op) and name rules.
package com.intellij.lang.javascript.refactoring

import com.intellij.openapi.editor.Document
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

class FormatFixer private constructor() {
  enum class Mode { Reformat }
  fun fixFormat() {}

  companion object {
    @JvmStatic fun create(file: PsiFile, mode: Mode) = FormatFixer()
    @JvmStatic fun create(file: PsiFile, range: TextRange, document: Document, mode: Mode) = FormatFixer()
  }
}

object JSNamesValidation {
  private val RESERVED = setOf("break", "case", "catch", "class", "const", "continue", "debugger", "default", "delete", "do", "else", "export",
                               "extends", "finally", "for", "function", "if", "import", "in", "instanceof", "new", "return", "super",
                               "switch", "this", "throw", "try", "typeof", "var", "void", "while", "with", "yield", "let", "null", "true", "false")
  /**
   * This stub ignores the context and accepts only ASCII names, whereas JavaScript also allows
   * Unicode letters in identifiers.
   */
  @JvmStatic fun isIdentifier(name: String?, context: PsiElement?): Boolean =
    name != null && name !in RESERVED && Regex("[A-Za-z_$][A-Za-z0-9_$]*").matches(name)
}
