// Stand-in for the host IDE (not the real one).
package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiNamedElement;

public interface JSNamedElement extends PsiNamedElement, JSElement {}
