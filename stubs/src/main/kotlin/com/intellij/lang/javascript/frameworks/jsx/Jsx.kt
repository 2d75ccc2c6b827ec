// Stand-in for the host IDE (not the real one): the JavaScript support's JSX rules and its copy-paste processor.
package com.intellij.lang.javascript.frameworks.jsx

import com.intellij.lang.ecmascript6.psi.impl.findAllExpressionsInRange
import com.intellij.lang.javascript.psi.JSEmbeddedContent
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.JSType
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.createSmartPointer
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.xml.XmlAttribute
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.psi.xml.XmlTag
import com.intellij.xml.XmlAttributeDescriptor
import com.intellij.xml.XmlElementDescriptor

/**
 * Only these thirteen renamings are known here, so any other attribute gives null, though React
 * renames more, for example charset to charSet and novalidate to noValidate.
 */
private val HTML_TO_JSX = mapOf(
  "class" to "className", "for" to "htmlFor", "tabindex" to "tabIndex", "readonly" to "readOnly", "maxlength" to "maxLength",
  "colspan" to "colSpan", "rowspan" to "rowSpan", "accesskey" to "accessKey", "autocomplete" to "autoComplete",
  "contenteditable" to "contentEditable", "crossorigin" to "crossOrigin", "enctype" to "encType", "srcset" to "srcSet",
)

/** The JSX name of an HTML attribute that React renames, or null. */
fun getMappedAttribute(name: String): String? = HTML_TO_JSX[name]

class JSXAttributeDescriptor(private val name: String, val valueType: JSType? = null, private val declaration: PsiElement? = null) : XmlAttributeDescriptor {
  override fun getName() = name
  override fun getDeclaration() = declaration
}

/** The attributes React DOM knows on its lower-case tags. */
object ReactDomElementDescriptor : XmlElementDescriptor {
  /**
   * This is a fixed, short list that ignores the tag. aria-* and data-* attributes, and most of
   * React DOM's other props and events, get no descriptor here, though React DOM accepts them.
   */
  private val names = listOf(
    "className", "htmlFor", "id", "style", "title", "lang", "dir", "hidden", "role", "tabIndex", "accessKey", "contentEditable",
    "draggable", "spellCheck", "href", "target", "rel", "src", "srcSet", "alt", "width", "height", "type", "name", "value",
    "defaultValue", "checked", "defaultChecked", "disabled", "readOnly", "required", "placeholder", "maxLength", "minLength",
    "autoComplete", "autoFocus", "colSpan", "rowSpan", "crossOrigin", "encType", "method", "action",
    "onClick", "onDoubleClick", "onChange", "onInput", "onSubmit", "onFocus", "onBlur", "onKeyDown", "onKeyUp", "onKeyPress",
    "onMouseDown", "onMouseUp", "onMouseEnter", "onMouseLeave", "onMouseMove", "onMouseOver", "onMouseOut", "onScroll", "onLoad", "onError",
  )
  override fun getAttributesDescriptors(context: XmlTag?): Array<XmlAttributeDescriptor> = names.map { JSXAttributeDescriptor(it) }.toTypedArray()
}

object JSXEmbeddedContentUtil {
  @JvmStatic fun findEmbeddedContent(value: XmlAttributeValue): JSEmbeddedContent? = value.children.firstNotNullOfOrNull { it as? JSEmbeddedContent }
}

class JSXImplementation {
  class ComponentResolveResult(val elements: List<PsiElement>)

  /** The declarations the host resolves a component tag's name to. */
  fun resolveComponent(tag: XmlTag) =
    ComponentResolveResult(tag.children.firstNotNullOfOrNull { it as? JSReferenceExpression }?.multiResolve(false)?.mapNotNull { it.element }.orEmpty())

  companion object {
    @JvmStatic fun getImplementation(file: PsiFile) = JSXImplementation()
  }
}

interface JSXCopyPasteActionsProvider {
  fun isEnabled(): Boolean
  fun provideActions(copyPasteActionsData: JSXCopyPasteTagProcessor.JSXCopyPasteActionsData): List<() -> Unit>

  companion object {
    val EP_NAME = ExtensionPointName.create<JSXCopyPasteActionsProvider>("JavaScript.jsxCopyPasteActionsProvider")
  }
}

/** The host's paste processor for JSX: after HTML is pasted, registered providers rename what they need. */
class JSXCopyPasteTagProcessor {
  data class JSXCopyPasteActionsData(val contextPointer: SmartPsiElementPointer<PsiElement>, val validFragment: XmlTag)

  /** [fragment] is the pasted text as a tag tree; [pasted] is the element it became in the file. */
  fun processPaste(fragment: XmlTag, pasted: PsiElement) {
    pasted.containingFile.putUserData(PASTED_RANGE, pasted.textRange)
    val data = JSXCopyPasteActionsData(pasted.createSmartPointer(), fragment)
    val actions = JSXCopyPasteActionsProvider.EP_NAME.extensionList.filter { it.isEnabled() }.flatMap { it.provideActions(data) }
    pasted.containingFile.putUserData(PASTED_RANGE, null)
    actions.forEach { it() }
  }

  companion object {
    val PASTED_RANGE = Key.create<TextRange>("jsx.pasted.range")
  }
}
