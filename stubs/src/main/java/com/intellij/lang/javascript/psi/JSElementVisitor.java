// Stand-in for the host IDE (not the real one).
package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElementVisitor;

public class JSElementVisitor extends PsiElementVisitor {
  public void visitJSEmbeddedContent(JSEmbeddedContent node) { visitElement(node); }
  /**
   * Here it goes straight to visitElement; the host's calls visitJSExpression.
   */
  public void visitJSReferenceExpression(JSReferenceExpression node) { visitElement(node); }
  public void visitJSThisExpression(JSThisExpression node) { visitElement(node); }
  public void visitJSCallExpression(JSCallExpression node) { visitElement(node); }
  public void visitJSFunctionExpression(JSFunctionExpression node) { visitElement(node); }
}
