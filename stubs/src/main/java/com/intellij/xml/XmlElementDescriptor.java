// Stand-in for the host IDE (not the real one).
package com.intellij.xml;

import com.intellij.psi.xml.XmlTag;

public interface XmlElementDescriptor {
  XmlAttributeDescriptor[] getAttributesDescriptors(XmlTag context);
}
