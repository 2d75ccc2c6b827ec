// Stand-in for the host IDE (not the real one).
package com.intellij.psi.xml

import com.intellij.psi.tree.IElementType

object XmlTokenType {
  @JvmField val XML_NAME = IElementType("XML_NAME")
  @JvmField val XML_ATTRIBUTE_VALUE_START_DELIMITER = IElementType("XML_ATTRIBUTE_VALUE_START_DELIMITER")
  @JvmField val XML_ATTRIBUTE_VALUE_END_DELIMITER = IElementType("XML_ATTRIBUTE_VALUE_END_DELIMITER")
}
