// Stand-in for the host IDE (not the real one).
package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.JSNamedElement;

public interface JSImplicitElement extends JSNamedElement {}
