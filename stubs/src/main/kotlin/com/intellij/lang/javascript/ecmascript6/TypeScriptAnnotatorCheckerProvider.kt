// Stand-in for the host IDE (not the real one): the TypeScript checker's problem reporter.
package com.intellij.lang.javascript.ecmascript6

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

fun interface TypeCheckProblemCallback {
  fun report(place: PsiElement, range: TextRange?, message: String, highlightType: ProblemHighlightType?, fixes: Array<out LocalQuickFix>)
}

class TypeCheckProblemReporter(private val callback: TypeCheckProblemCallback) {
  fun registerProblem(place: PsiElement, range: TextRange?, message: String, highlightType: ProblemHighlightType?, vararg fixes: LocalQuickFix) =
    callback.report(place, range, message, highlightType, fixes)
}

class TypeScriptAnnotatorCheckerProvider {
  fun getTypeCheckProblemReporter(callback: TypeCheckProblemCallback) = TypeCheckProblemReporter(callback)

  companion object {
    @JvmStatic fun getCheckerProvider(file: PsiFile) = TypeScriptAnnotatorCheckerProvider()
  }
}
