/*
 * Turns HTML attributes pasted into JSX into their React-style names. provideActions takes the
 * copied fragment and a pointer to the paste context. It builds a list of renames from the
 * fragment, then collects the attributes of the JSX literals inside the context's range. It pairs
 * the two lists by attribute name and tag name, and for each match returns a deferred closure that
 * calls setName. Nothing is produced when the option in ReactEditorOptions is off, which isEnabled
 * reports.
 */
package com.intellij.react.editor

import com.intellij.lang.ecmascript6.psi.impl.findAllExpressionsInRange
import com.intellij.lang.javascript.frameworks.jsx.JSXCopyPasteActionsProvider
import com.intellij.lang.javascript.frameworks.jsx.JSXCopyPasteTagProcessor
import com.intellij.lang.javascript.frameworks.jsx.getMappedAttribute
import com.intellij.lang.javascript.frameworks.jsx.tsx.TypeScriptJSXTagUtil
import com.intellij.lang.javascript.psi.ecma6.impl.JSXXmlLiteralExpressionImpl
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.SyntaxTraverser
import com.intellij.psi.xml.XmlAttribute
import com.intellij.psi.xml.XmlTag
import com.intellij.xml.XmlAttributeDescriptor
import java.util.Locale

internal class ReactCopyPasteActionsProvider : JSXCopyPasteActionsProvider {

  override fun isEnabled(): Boolean {
    return ReactEditorOptions.getInstance().convertHtmlToReactJsx
  }

  override fun provideActions(copyPasteActionsData: JSXCopyPasteTagProcessor.JSXCopyPasteActionsData): List<() -> Unit> {
    val (contextPointer, validFragment) = copyPasteActionsData

    val context = contextPointer.element
    // The pointer can be empty once its element is gone, and then there is nothing to rename.
    if (context == null) return emptyList()

    val file = context.containingFile
    // Files that TypeScriptJSXTagUtil reports as having a class attribute get no actions.
    if (TypeScriptJSXTagUtil.hasClassAttribute(file)) return emptyList()

    val attributesToReplace = collectAttributesToReplace(validFragment)
    if (attributesToReplace.isEmpty()) return emptyList()

    val attributes = collectAttributesFromContext(context, file)
    if (attributes.isEmpty()) return emptyList()

    // Each pasted attribute takes the first rename entry with the same old name and tag name.
    // Attributes with no entry are dropped by mapNotNull.
    return attributes.mapNotNull { attribute ->
      val replace = attributesToReplace.firstOrNull {
        it.oldName == attribute.name && it.tagName == attribute.parent.name
      }
      // The rename is wrapped in a closure and not done here, so the caller decides when the PSI
      // is changed.
      replace?.let { r -> { attribute.setName(r.newName) } }
    }
  }

  private fun collectAttributesToReplace(fragment: XmlTag): List<AttributeToReplace> {
    // Only tags whose name starts with a lowercase letter are kept, so capitalised component tags
    // are skipped. Sorting by text offset puts the entries in document order.
    val tagList = SyntaxTraverser.psiTraverser(fragment).traverse()
      .filter(XmlTag::class.java)
      .filter { it.name.isNotEmpty() && Character.isLowerCase(it.name[0]) }
      .sort(Comparator.comparingInt(XmlTag::getTextOffset))
      .toList()
    if (tagList.isEmpty()) return emptyList()

    val result = ArrayList<AttributeToReplace>()
    for (tag in tagList) {
      val descriptor = tag.descriptor
      if (descriptor == null) continue

      val attributesDescriptors = descriptor.getAttributesDescriptors(tag)
      val namesFromTag = HashMap<String, XmlAttributeDescriptor>()
      for (each in attributesDescriptors) {
        namesFromTag[each.name.lowercase(Locale.ENGLISH)] = each
      }

      for (attribute in tag.attributes) {
        val realAttrName = attribute.name
        val descriptor = namesFromTag[realAttrName.lowercase(Locale.ENGLISH)]
        // With no descriptor, the name is renamed only when getMappedAttribute knows a replacement
        // for it.
        if (descriptor == null) {
          val mappedName = getMappedAttribute(realAttrName) ?: continue
          result.add(AttributeToReplace(attribute, mappedName))
        }
        else if (descriptor.name != realAttrName && descriptor.name != descriptor.name.lowercase(Locale.ENGLISH)) {
          result.add(AttributeToReplace(attribute, descriptor.name))
        }
      }
    }
    return result
  }

  private fun collectAttributesFromContext(context: PsiElement, file: PsiFile): List<XmlAttribute> {
    val textRange = context.textRange ?: return emptyList()

    return findAllExpressionsInRange(file, textRange)
      .filterIsInstance<JSXXmlLiteralExpressionImpl>()
      .flatMap { it.attributes.toList() }
  }

  /**
   * The names are captured as strings, so entries are later compared by text and not by PSI
   * identity.
   */
  class AttributeToReplace(attribute: XmlAttribute, val newName: String) {
    val oldName: String = attribute.name
    val tagName: String = attribute.parent.name
  }
}
