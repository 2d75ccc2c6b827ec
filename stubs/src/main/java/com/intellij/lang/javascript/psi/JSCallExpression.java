// Stand-in for the host IDE (not the real one).
package com.intellij.lang.javascript.psi;

public interface JSCallExpression extends JSExpression {
  JSExpression getMethodExpression();
  default JSExpression getStubSafeMethodExpression() { return getMethodExpression(); }
  JSExpression[] getArguments();
}
