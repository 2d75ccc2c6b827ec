// Stand-in for the host IDE (not the real one).
package com.intellij.psi.xml;

import com.intellij.psi.PsiElement;

public interface XmlElement extends PsiElement {}
