// Stand-in for the host IDE (not the real one).
package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

public class JSRecursiveWalkingElementVisitor extends JSElementVisitor {
  @Override
  public void visitElement(PsiElement element) {
    for (PsiElement child = element.getFirstChild(); child != null; ) {
      PsiElement next = child.getNextSibling();
      child.accept(this);
      child = next;
    }
  }
}
