// Stand-in for the host IDE (not the real one): problems and their quick fixes.
package com.intellij.codeInspection

import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.createSmartPointer

enum class ProblemHighlightType { ERROR, GENERIC_ERROR_OR_WARNING, WARNING, INFORMATION }

class ProblemDescriptor(val psiElement: PsiElement, val descriptionTemplate: String, val highlightType: ProblemHighlightType?, val fixes: List<LocalQuickFix>)

interface LocalQuickFix {
  fun getName(): String = getFamilyName()
  fun getFamilyName(): String
  fun applyFix(project: Project, descriptor: ProblemDescriptor)
}

abstract class LocalQuickFixOnPsiElement(element: PsiElement) : LocalQuickFix {
  private val pointer = element.createSmartPointer()

  abstract fun getText(): String
  abstract fun invoke(project: Project, psiFile: PsiFile, startElement: PsiElement, endElement: PsiElement)
  open fun startInWriteAction(): Boolean = true
  /**
   * Gives a fixed empty preview, unlike the host, which by default previews the fix by applying it
   * to a copy of the file.
   */
  open fun generatePreview(project: Project, previewDescriptor: ProblemDescriptor): IntentionPreviewInfo = IntentionPreviewInfo.EMPTY
  override fun getName() = getText()

  override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
    val element = pointer.element ?: return
    invoke(project, element.containingFile, element, element)
  }
}

/** Collects the problems an inspection registers. */
class ProblemsHolder(val file: PsiFile, val isOnTheFly: Boolean = true) {
  val results = mutableListOf<ProblemDescriptor>()

  fun registerProblem(element: PsiElement, message: String, highlightType: ProblemHighlightType?, vararg fixes: LocalQuickFix) {
    results.add(ProblemDescriptor(element, message, highlightType, fixes.toList()))
  }
}
