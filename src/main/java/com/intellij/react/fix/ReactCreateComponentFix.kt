/*
 * Quick fix for a JSX tag whose name doesn't resolve. It keeps the tag's name for its text. When
 * applied, it passes the tag, that name and the remembered component type to the create-component
 * handler, which edits the file through the tag's editor.
 */
package com.intellij.react.fix

import com.intellij.codeInspection.LocalQuickFixOnPsiElement
import com.intellij.lang.javascript.psi.JSXmlLiteralExpression
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiEditorUtil
import com.intellij.react.ReactBundle
import com.intellij.react.refactoring.extractComponent.ReactCreateComponentHandler
import com.intellij.react.refactoring.extractComponent.ReactExtractComponentHandlerBase

/** Creates the component an unresolved JSX tag names, of the component type chosen last, before the code that uses it. */
class ReactCreateComponentFix(tag: JSXmlLiteralExpression) : LocalQuickFixOnPsiElement(tag) {
  /**
   * Read once when the fix is built, so the offered text and the created component use the name
   * the tag had at that time.
   */
  private val myComponentName = tag.name

  override fun getFamilyName(): String = ReactBundle.message("react.create.component.fix.family.name")

  override fun getText(): String = ReactBundle.message("react.create.component.fix.text", myComponentName)

  override fun invoke(project: Project, psiFile: PsiFile, startElement: PsiElement, endElement: PsiElement) {
    // The handler needs an editor, so with none open for the element the fix does nothing.
    val editor = PsiEditorUtil.findEditor(startElement) ?: return
    // The cast holds because startElement is the tag given to the constructor; an empty data
    // context suffices since project, editor and file are passed directly.
    ReactCreateComponentHandler(startElement as JSXmlLiteralExpression, myComponentName, ReactExtractComponentHandlerBase.getLastComponentType())
      .invoke(project, editor, psiFile, DataContext.EMPTY_CONTEXT)
  }
}
