// Stand-in for the host IDE (not the real one).
package com.intellij.psi.xml;

public interface XmlAttributeValue extends XmlElement {}
