// Stand-in for the host IDE (not the real one).
package com.intellij.psi.xml;

import com.intellij.xml.XmlAttributeDescriptor;

public interface XmlAttribute extends XmlElement {
  String getName();
  XmlTag getParent();
  XmlAttributeValue getValueElement();
  XmlAttributeDescriptor getDescriptor();
  void setName(String name);
}
