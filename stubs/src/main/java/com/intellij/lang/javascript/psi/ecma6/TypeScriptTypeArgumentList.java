// Stand-in for the host IDE (not the real one).
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.psi.PsiElement;

public interface TypeScriptTypeArgumentList extends JSElement {
  PsiElement[] getTypeArguments();
}
