// Stand-in for the host IDE (not the real one).
package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeArgumentsListOwner;
import com.intellij.psi.PsiElement;

public interface JSReferenceListMember extends TypeScriptTypeArgumentsListOwner {
  String getReferenceText();
  default PsiElement[] getTypeArguments() {
    var list = getTypeArgumentList();
    return list == null ? PsiElement.EMPTY_ARRAY : list.getTypeArguments();
  }
}
