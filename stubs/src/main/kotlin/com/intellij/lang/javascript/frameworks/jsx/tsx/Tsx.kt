// Stand-in for the host IDE (not the real one).
package com.intellij.lang.javascript.frameworks.jsx.tsx

import com.intellij.lang.javascript.frameworks.jsx.JSXCopyPasteTagProcessor
import com.intellij.lang.javascript.frameworks.jsx.JSXEmbeddedContentUtil
import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.JSXmlLiteralExpression
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil
import com.intellij.lang.javascript.psi.types.JSAnyType
import com.intellij.lang.javascript.psi.types.JSLiteralType
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory
import com.intellij.lang.javascript.psi.types.JSRecordTypeImpl
import com.intellij.lang.javascript.psi.types.JSTypeSource
import com.intellij.lang.javascript.psi.types.PropertySignatureImpl
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.xml.XmlAttribute

object TypeScriptJSXTagUtil {
  /** True when the file, apart from what is being pasted, writes `class` attributes in its JSX. */
  @JvmStatic fun hasClassAttribute(file: PsiFile): Boolean {
    val pasted = file.getUserData(JSXCopyPasteTagProcessor.PASTED_RANGE)
    return PsiTreeUtil.findChildrenOfType(file, XmlAttribute::class.java).any { it.name == "class" && pasted?.contains(it.textRange) != true }
  }
}

object TypeScriptJSXComponentUtil {
  /** The props a tag passes, by its attributes: a quoted value is a string, a bare one a boolean, `{e}` the type of e. */
  @JvmStatic fun createRecordTypeFromTag(tag: JSXmlLiteralExpression, context: PsiElement) = JSRecordTypeImpl(tag.attributes.map { attribute ->
    val value = attribute.valueElement
    val expression = value?.let { JSXEmbeddedContentUtil.findEmbeddedContent(it) }?.let { PsiTreeUtil.findChildOfType(it, JSExpression::class.java) }
    val type = when {
      value == null -> JSNamedTypeFactory.createBooleanPrimitiveType(JSTypeSource.EMPTY_TS)
      expression == null -> JSNamedTypeFactory.createStringPrimitiveType(JSTypeSource.EMPTY_TS)
      else -> JSResolveUtil.getExpressionJSType(expression).let { (it as? JSLiteralType)?.asPrimitiveType() ?: it } ?: JSAnyType.get(context)
    }
    PropertySignatureImpl(attribute.name, type)
  })
}
