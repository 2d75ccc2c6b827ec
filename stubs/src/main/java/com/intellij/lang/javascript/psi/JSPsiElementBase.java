// Stand-in for the host IDE (not the real one).
package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.types.JSContext;

public interface JSPsiElementBase extends JSNamedElement {
  default JSContext getJSContext() { return JSContext.INSTANCE; }
  default JSAttributeList.AccessType getAccessType() { return JSAttributeList.AccessType.PUBLIC; }
}
