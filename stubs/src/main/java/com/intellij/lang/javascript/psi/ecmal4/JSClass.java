// Stand-in for the host IDE (not the real one).
package com.intellij.lang.javascript.psi.ecmal4;

public interface JSClass extends JSQualifiedNamedElement {
  JSReferenceList getExtendsList();
}
