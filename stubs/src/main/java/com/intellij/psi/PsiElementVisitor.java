// Stand-in for the host IDE (not the real one).
package com.intellij.psi;

public class PsiElementVisitor {
  public void visitElement(PsiElement element) {}
}
