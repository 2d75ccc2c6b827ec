/*
 * Adds a missing prop declaration to a React component's props type, using an unresolved JSX
 * attribute as the model. invoke resolves the tag to its component, picks a source in a writable
 * project file, and finds or creates a props type object named after the tag. It then gives
 * ReactPropUpdater a factory that builds an optional property, typed from the attribute value, and
 * navigates to the element the updater reports. If any step fails, an error hint is shown and
 * nothing is changed.
 */
package com.intellij.react.fix

import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.codeInspection.LocalQuickFixOnPsiElement
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.lang.javascript.frameworks.jsx.JSXEmbeddedContentUtil
import com.intellij.lang.javascript.frameworks.jsx.JSXImplementation
import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.JSProperty
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnumField
import com.intellij.lang.javascript.psi.impl.JSChangeUtil
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil
import com.intellij.lang.javascript.psi.types.JSLiteralType
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory
import com.intellij.lang.javascript.psi.types.JSResolvableType
import com.intellij.lang.javascript.psi.types.JSTupleType
import com.intellij.lang.javascript.psi.types.JSTypeSource
import com.intellij.lang.javascript.psi.types.primitives.JSUndefinedType
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.PsiEditorUtil
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.elementType
import com.intellij.psi.xml.XmlAttribute
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.psi.xml.XmlTag
import com.intellij.psi.xml.XmlTokenType
import com.intellij.react.ReactBundle
import com.intellij.react.ReactComponentContentUtil
import com.intellij.refactoring.util.CommonRefactoringUtil
import com.intellij.util.application
import com.intellij.util.PsiNavigateUtil

val JS_UNDEFINED_TYPE: JSUndefinedType = JSNamedTypeFactory.createUndefinedType(JSTypeSource.EMPTY_TS_EXPLICITLY_DECLARED)

class ReactUnresolvedPropFix(attribute: XmlAttribute) : LocalQuickFixOnPsiElement(attribute) {

  // The name is read once at construction, so getText and the generated property text use the same
  // value.
  private val propName = attribute.name

  override fun getFamilyName(): String {
    return ReactBundle.message("react.inspection.unresolved.prop.quick.fix.family.name")
  }

  override fun getText(): String {
    return ReactBundle.message("react.inspection.unresolved.prop.quick.fix.text", propName)
  }

  // The fix runs inside a write action only in unit-test mode; otherwise invoke starts without
  // one.
  override fun startInWriteAction(): Boolean = application.isUnitTestMode

  // No preview is offered for this fix.
  override fun generatePreview(project: Project, previewDescriptor: ProblemDescriptor): IntentionPreviewInfo {
    return IntentionPreviewInfo.EMPTY
  }

  override fun invoke(project: Project, psiFile: PsiFile, startElement: PsiElement, endElement: PsiElement) {
    // Files with no virtual file are skipped without showing any message.
    if (psiFile.virtualFile == null) return
    val attribute = startElement as XmlAttribute
    // The cast assumes the attribute's context is its tag; any other context throws.
    val tag = startElement.context as XmlTag
    val searchScope = GlobalSearchScope.projectScope(tag.project)
    val editor = PsiEditorUtil.findEditor(startElement)

    val component = JSXImplementation.getImplementation(tag.containingFile).resolveComponent(tag)
    val componentSources = component.elements
    if (componentSources.isEmpty()) {
      showError(project, editor, ReactBundle.message("react.inspection.unresolved.prop.validation.message.component.source.not.found"))
      return
    }
    // Only the first source whose file is both writable and inside the project scope is edited, so
    // library or read-only declarations are passed over.
    val writableSource = componentSources.firstOrNull { it.containingFile.virtualFile.isWritable && searchScope.accept(it.containingFile.virtualFile) }
    if (writableSource == null) {
      showError(project, editor, ReactBundle.message("react.inspection.unresolved.prop.validation.message.writable.source.not.found"))
      return
    }

    // For example, a tag named Button gives the type name "ButtonProps".
    val propsTypeUndefinedName = tag.name + "Props"
    val propsTypeObject = ReactComponentContentUtil.findOrCreateWritablePropsTypeObject(writableSource, propsTypeUndefinedName)
    if (propsTypeObject == null) {
      showError(project, editor, ReactBundle.message("react.inspection.unresolved.prop.validation.message.writable.props.not.found"))
      return
    }

    // The property is passed as a factory rather than built here, so the updater decides when to
    // create it; the callback opens the updated element with focus.
    ReactPropUpdater.create(writableSource, propsTypeObject, propsTypeUndefinedName) {
      createReactPropFromAttribute(attribute)
    }.withResultCallback {
      PsiNavigateUtil.navigate(it, true)
    }.updateProps()
  }

  private fun createReactPropFromAttribute(attribute: XmlAttribute): JSProperty {
    // If no type can be inferred, the text falls back to "unknown", giving for example "size?:
    // unknown"; every generated prop is optional.
    val valueTypeText = evaluateAttributeValueType(attribute.valueElement)?.getTypeText(JSType.TypeTextFormat.CODE) ?: "unknown"
    return JSChangeUtil.createObjectLiteralPropertyFromText("$propName?: $valueTypeText", attribute) as JSProperty
  }

  private fun evaluateAttributeValueType(attributeValue: XmlAttributeValue?): JSType? {
    // A valueless attribute such as a bare disabled flag is typed as boolean.
    if (attributeValue == null) return JSNamedTypeFactory.createBooleanPrimitiveType(JSTypeSource.EMPTY_TS)
    // A value that opens with a quote delimiter is plain text, so it is typed as string.
    if (attributeValue.firstChild.elementType == XmlTokenType.XML_ATTRIBUTE_VALUE_START_DELIMITER) {
      return JSNamedTypeFactory.createStringPrimitiveType(JSTypeSource.EMPTY_TS)
    }
    val content = JSXEmbeddedContentUtil.findEmbeddedContent(attributeValue)
    val expressionType = content?.let {
      val expression = PsiTreeUtil.findChildOfType(it, JSExpression::class.java)
      JSResolveUtil.getExpressionJSType(expression, true)
    }

    return when {
      // A tuple whose element types are all equal becomes an array of that type, e.g. a tuple of
      // two identical T elements gives T[].
      expressionType is JSTupleType && expressionType.types.distinct().size == 1 -> expressionType.toArrayType(false)
      else -> {
        // An expression whose type resolves to enum members is typed as the first member's owning
        // enum rather than the single member.
        val elems = (expressionType as? JSResolvableType)?.declarations?.filterIsInstance<TypeScriptEnumField>()
        when {
          !elems.isNullOrEmpty() -> elems.firstOrNull()?.owner?.jsType
          else -> (expressionType as? JSLiteralType)
            ?.asPrimitiveType()
            ?: expressionType
        }
      }
    }
  }

  // The hint has an empty title and shows at the editor when one was found.
  private fun showError(project: Project, editor: Editor?, @NlsSafe errorText: String) {
    CommonRefactoringUtil.showErrorHint(project, editor, errorText, "", null)
  }
}
