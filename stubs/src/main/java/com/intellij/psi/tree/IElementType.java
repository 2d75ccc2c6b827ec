// Stand-in for the host IDE (not the real one).
package com.intellij.psi.tree;

public class IElementType {
  private final String myName;
  public IElementType(String name) { myName = name; }
  @Override public String toString() { return myName; }
}
