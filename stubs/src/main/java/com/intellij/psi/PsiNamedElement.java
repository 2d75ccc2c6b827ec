// Stand-in for the host IDE (not the real one).
package com.intellij.psi;

public interface PsiNamedElement extends PsiElement {
  String getName();
}
