// Stand-in for the host IDE (not the real one).
package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSNamedElement;

public interface ES6ImportedBinding extends JSNamedElement {
  default String getDeclaredName() { return getName(); }
}
