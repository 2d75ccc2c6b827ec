// Stand-in for the host IDE (not the real one).
package com.intellij.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolder;

/**
 * Declares only these members, while the platform's PsiElement also extends Iconable and declares
 * more members, such as getReference.
 */
public interface PsiElement extends UserDataHolder {
  PsiElement[] EMPTY_ARRAY = new PsiElement[0];
  Project getProject();
  Language getLanguage();
  PsiElement[] getChildren();
  PsiElement getParent();
  PsiElement getFirstChild();
  PsiElement getLastChild();
  PsiElement getNextSibling();
  PsiElement getPrevSibling();
  PsiFile getContainingFile();
  TextRange getTextRange();
  int getTextOffset();
  String getText();
  boolean isValid();
  boolean isPhysical();
  PsiElement getContext();
  ASTNode getNode();
  PsiElement replace(PsiElement newElement);
  PsiElement add(PsiElement element);
  PsiElement addBefore(PsiElement element, PsiElement anchor);
  PsiElement addAfter(PsiElement element, PsiElement anchor);
  void delete();
  void accept(PsiElementVisitor visitor);
  boolean isEquivalentTo(PsiElement another);
  PsiElement findElementAt(int offset);
}
