// Stand-in for the host IDE (not the real one).
package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSElement;

public interface ES6ImportSpecifier extends JSElement {
  String getReferenceName();
}
