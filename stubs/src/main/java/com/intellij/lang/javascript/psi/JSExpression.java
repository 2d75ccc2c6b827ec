// Stand-in for the host IDE (not the real one).
package com.intellij.lang.javascript.psi;

public interface JSExpression extends JSElement {
  JSExpression[] EMPTY_ARRAY = new JSExpression[0];
}
