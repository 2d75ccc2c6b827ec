// Stand-in for the host IDE (not the real one).
package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;

public interface JSVariable extends JSQualifiedNamedElement {
  JSExpression getInitializer();
  default JSExpression getInitializerOrStub() { return getInitializer(); }
  JSElement getTypeElement();
}
