// Stand-in for the host IDE (not the real one): refactoring helpers.
package com.intellij.lang.javascript.refactoring.util

import com.intellij.lang.javascript.psi.JSNamedElement
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.util.PsiTreeUtil

object JSRefactoringUtil {
  @JvmStatic fun checkReadOnlyStatus(element: PsiElement, editor: Editor?, title: String?): Boolean = element.containingFile?.virtualFile?.isWritable != false

  @JvmStatic fun registerRefactoringUndo(project: Project, refactoringId: String) {}

  /** Declarations of that name in the scope. */
  @JvmStatic fun findExistingInScope(name: String, scope: PsiElement, includeNested: Boolean): List<PsiElement> =
    PsiTreeUtil.findChildrenOfType(scope, JSNamedElement::class.java).filter { it.name == name }

  @JvmStatic fun getMemberAlreadyExistsMessage(element: PsiElement): String = "${(element as? PsiNamedElement)?.name} is already defined"
}

/** The host's refactoring events; nothing listens to them here. */
fun beforeRefactoring(project: Project, refactoringId: String, elements: Array<PsiElement>) {}

fun afterRefactoring(project: Project, refactoringId: String, elements: Array<PsiElement>) {}
