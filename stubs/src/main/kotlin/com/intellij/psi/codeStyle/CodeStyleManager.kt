// Stand-in for the host IDE (not the real one): formatting is the host's work and a no-op here.
package com.intellij.psi.codeStyle

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile

class CodeStyleManager {
  fun reformatText(file: PsiFile, ranges: Collection<TextRange>, canChangeWhiteSpacesOnly: Boolean) {}

  companion object {
    private val instance = CodeStyleManager()
    @JvmStatic fun getInstance(project: Project) = instance
  }
}
