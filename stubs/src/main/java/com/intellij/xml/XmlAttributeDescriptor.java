// Stand-in for the host IDE (not the real one).
package com.intellij.xml;

import com.intellij.psi.PsiElement;

public interface XmlAttributeDescriptor {
  String getName();
  PsiElement getDeclaration();
}
