/*
 * Resolves a reference to an undeclared component prop by declaring that prop on the component's
 * writable props type. It then rewrites the reference so that it reads the prop through the
 * component. `invoke` finds the enclosing component and its props type, creating the type under a
 * default name if needed. It then hands three callbacks to `ReactPropUpdater` before calling
 * `updateProps`: one builds the new property, one navigates to the result, and one rewrites the
 * reference using the component's parameter list. The prop name is held in `myRefName`, which
 * property creation may change to avoid a clash.
 */
package com.intellij.react.fix

import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.codeInspection.LocalQuickFixOnPsiElement
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.lang.javascript.JSLanguageDialect
import com.intellij.lang.javascript.psi.JSDestructuringParameter
import com.intellij.lang.javascript.psi.JSParameterList
import com.intellij.lang.javascript.psi.JSProperty
import com.intellij.lang.javascript.psi.JSPsiElementBase
import com.intellij.lang.javascript.psi.JSRecordType
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.ecma6.JSTypedEntity
import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.lang.javascript.psi.impl.JSChangeUtil
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiEditorUtil
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.react.ReactBundle
import com.intellij.react.ReactComponentContentUtil
import com.intellij.react.free.ReactPropTypesUtil
import com.intellij.refactoring.util.CommonRefactoringUtil
import com.intellij.util.getApplication
import com.intellij.util.PsiNavigateUtil

//QuickFix for usage of undeclared props in components
//1. add to component props type if it exists, else create one named after the component
//2. replace 'prop' with 'this.props.prop', if component is class
//3. replace 'prop' with 'props.prop', if component is function and its first parameter is not destructured
//4. unhandled case - component is function and its first parameter is destructured

class ReactUnresolvedReferenceToPropFix(unresolvedRef: JSReferenceExpression, private val myComponentName: String) : LocalQuickFixOnPsiElement(unresolvedRef) {
  /**
   * Starts as the reference's source text; `createPropFromRef` may later replace it with a uniqued
   * name, which then flows into `getText` and `preProcessReference`.
   */
  private var myRefName: String = unresolvedRef.text

  override fun getFamilyName(): String {
    return ReactBundle.message("react.inspection.unresolved.prop.quick.fix.family.name")
  }

  override fun getText(): String {
    return ReactBundle.message("react.inspection.unresolved.ref.to.prop.fix.text", myRefName, myComponentName)
  }

  /**
   * Returns true only in unit-test mode; otherwise the fix starts outside a write action.
   */
  override fun startInWriteAction(): Boolean {
    return getApplication().isUnitTestMode
  }

  /**
   * No preview is offered, because the fix may create a type and rewrite code elsewhere.
   */
  override fun generatePreview(project: Project, previewDescriptor: ProblemDescriptor): IntentionPreviewInfo {
    return IntentionPreviewInfo.EMPTY
  }

  override fun invoke(project: Project, psiFile: PsiFile, startElement: PsiElement, endElement: PsiElement) {
    // A file with no backing virtual file is left untouched.
    psiFile.virtualFile ?: return
    val unresolvedRef = startElement as JSReferenceExpression
    val editor: Editor? = PsiEditorUtil.findEditor(startElement)

    val component: JSPsiElementBase =
        ReactComponentContentUtil.getContainingComponent(startElement) ?: return

    // For a component named `Button`, this gives `ButtonProps`.
    val defaultPropsObjectName = myComponentName + "Props"
    val propsTypeObject: JSTypedEntity? =
        ReactComponentContentUtil.findOrCreateWritablePropsTypeObject(component, defaultPropsObjectName)

    // A null result means no props type could be found or created, so the fix stops after showing
    // an error hint.
    if (propsTypeObject == null) {
      showError(project, editor, ReactBundle.message("react.inspection.unresolved.prop.validation.message.writable.props.not.found"))
      return
    }

    ReactPropUpdater.create(component, propsTypeObject, defaultPropsObjectName) {
      // Property creation reads the props record type that the component currently resolves to, so
      // that an existing name can be avoided.
      val propsRecordType: JSRecordType? = ReactPropTypesUtil.getResultPropsFromPsiElement(component)
      createPropFromRef(unresolvedRef, propsRecordType)
    }
        .withResultCallback {
          PsiNavigateUtil.navigate(it, true)
        }
        .withParameterPreProcessor {
          preProcessReference(component, unresolvedRef, it)
        }
        .updateProps()
  }

  private fun preProcessReference(componentSource: PsiElement, unresolvedRef: JSReferenceExpression, parameterList: JSParameterList?) {
    if (componentSource is JSClass) {
      unresolvedRef.replaceWith<JSReferenceExpression>("this.props.$myRefName")
      return
    }

    if (parameterList == null) return
    val firstParameter = parameterList.parameters?.firstOrNull() ?: return
    if (firstParameter is JSDestructuringParameter) return

    // For `function C(p)`, a reference `size` becomes `p.size`.
    unresolvedRef.replaceWith<JSReferenceExpression>(firstParameter.name + "." + myRefName)
  }

  private fun createPropFromRef(ref: JSReferenceExpression, propsType: JSRecordType?): JSProperty {
    myRefName = getUniqueFor(myRefName, propsType?.getPropertyNames() ?: listOf())
    // If no type can be inferred for the reference, the type falls back to `unknown`; the property
    // is declared optional, e.g. `size?: number`.
    val refTypeText = ReactComponentContentUtil.findStateOrPropType(ref)?.getTypeText(JSType.TypeTextFormat.CODE) ?: "unknown"
    return JSChangeUtil.createObjectLiteralPropertyFromText("$myRefName?: $refTypeText", ref) as JSProperty
  }

  private fun showError(project: Project, editor: Editor?, @NlsSafe errorText: String) {
    CommonRefactoringUtil.showErrorHint(project, editor, errorText, "", null)
  }

  /**
   * Parses `text` in the receiver's JavaScript dialect and substitutes the first `T` found in the
   * result; it returns null if none is found or if the replaced element is not a `T`.
   */
  private inline fun <reified T : PsiElement> PsiElement.replaceWith(text: String): T? {
    val content = JSChangeUtil.createJSContentFromText(project, text, language as JSLanguageDialect)
    val newEl = PsiTreeUtil.findChildOfType(content, T::class.java)
    return newEl?.let { replace(it) as? T }
  }

  private fun getUniqueFor(name: String, existed: Collection<String>): String {
    var result = name
    var i = 1
    // The suffix is always added to the original name: with `size` and `size1` taken, the loop
    // tries `size1` and then `size2`, and returns `size2`.
    while (result in existed) {
      result = name + i
      i++
    }
    return result
  }
}
