// Stand-in for the host IDE (not the real one).
package com.intellij.lang;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

public interface ASTNode {
  PsiElement getPsi();
  IElementType getElementType();
}
