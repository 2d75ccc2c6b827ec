// Stand-in for the host IDE (not the real one).
package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiPolyVariantReference;

public interface JSReferenceExpression extends JSExpression, PsiPolyVariantReference {
  String getReferenceName();
  JSExpression getQualifier();
}
