// Stand-in for the host IDE (not the real one).
package com.intellij.psi;

public interface PsiPolyVariantReference {
  ResolveResult[] multiResolve(boolean incompleteCode);
  PsiElement resolve();
}
