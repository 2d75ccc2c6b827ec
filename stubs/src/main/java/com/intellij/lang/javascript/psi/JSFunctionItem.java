// Stand-in for the host IDE (not the real one).
package com.intellij.lang.javascript.psi;

public interface JSFunctionItem extends JSPsiElementBase {
  JSParameterList getParameterList();
  boolean isGenerator();
  boolean isGetProperty();
  boolean isSetProperty();
  boolean isConstructor();
}
