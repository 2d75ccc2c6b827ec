// Stand-in for the host IDE (not the real one).
package com.intellij.psi.xml;

import com.intellij.xml.XmlElementDescriptor;

public interface XmlTag extends XmlTagChild {
  String getName();
  XmlAttribute[] getAttributes();
  XmlAttribute getAttribute(String name);
  XmlTagValue getValue();
  XmlElementDescriptor getDescriptor();
}
