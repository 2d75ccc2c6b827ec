// Stand-in for the host IDE (not the real one).
package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiFile;

public interface JSFile extends PsiFile, JSElement {}
