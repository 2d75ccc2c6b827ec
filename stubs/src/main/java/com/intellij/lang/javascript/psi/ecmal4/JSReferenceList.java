// Stand-in for the host IDE (not the real one).
package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;

public interface JSReferenceList extends JSElement {
  JSReferenceListMember[] getMembers();
  JSExpression[] getExpressions();
}
