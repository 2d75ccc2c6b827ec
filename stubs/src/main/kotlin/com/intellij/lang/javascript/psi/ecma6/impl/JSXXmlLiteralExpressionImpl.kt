// Stand-in for the host IDE (not the real one): a JSX tag, which is both an expression and an XML tag.
package com.intellij.lang.javascript.psi.ecma6.impl

import com.intellij.lang.javascript.frameworks.jsx.ReactDomElementDescriptor
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.JSXmlLiteralExpression
import com.intellij.lang.javascript.psi.impl.JSNode
import com.intellij.psi.util.elementType
import com.intellij.psi.xml.XmlAttribute
import com.intellij.psi.xml.XmlTagChild
import com.intellij.psi.xml.XmlTagValue
import com.intellij.psi.xml.XmlTokenType
import com.intellij.xml.XmlElementDescriptor

/** Built as `<`, a name (a token, or a reference for a component), attributes, `>` or `/>`, children and the end tag. */
class JSXXmlLiteralExpressionImpl(vararg kids: Any?) : JSNode(*kids), JSXmlLiteralExpression {
  /** What the host gives a component tag; a lower-case tag gets the React DOM attribute names. */
  var componentDescriptor: XmlElementDescriptor? = null

  override fun getName(): String = nodes.firstOrNull { it.elementType == XmlTokenType.XML_NAME || it is JSReferenceExpression }?.text ?: ""
  override fun getAttributes(): Array<XmlAttribute> = kids<XmlAttribute>().toTypedArray()
  override fun getAttribute(name: String): XmlAttribute? = attributes.firstOrNull { it.name == name }
  override fun getValue(): XmlTagValue = XmlTagValue { kids<XmlTagChild>().toTypedArray() }
  override fun getDescriptor(): XmlElementDescriptor? =
    componentDescriptor ?: if (name.firstOrNull()?.isLowerCase() == true) ReactDomElementDescriptor else null
}
