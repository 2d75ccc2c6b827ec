/*
 * Offers the React function-to-class component refactoring in editor contexts only. When the IDE
 * asks whether the action applies at the caret, getParentDeclaration climbs from the caret element
 * to the enclosing declaration and hands it to the shared handler's availability check. Execution
 * goes to that same handler instance, and the action only appears for ES6, TypeScript JSX and Flow
 * files.
 */
package com.intellij.react.refactoring;

import com.intellij.lang.Language;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.RefactoringActionHandler;
import com.intellij.refactoring.actions.BaseRefactoringAction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ReactFunctionToClassComponentAction extends BaseRefactoringAction {

  /**
   * One handler instance serves both the availability check and the actual refactoring, so both
   * paths make the same decision.
   */
  private final ReactFunctionToClassComponentHandler myHandler = new ReactFunctionToClassRefactoringHandler();

  @Override
  protected boolean isAvailableInEditorOnly() {
    return true;
  }

  @Override
  protected boolean isEnabledOnElements(PsiElement @NotNull [] elements) {
    return false;
  }

  @NotNull
  @Override
  protected RefactoringActionHandler getHandler(@NotNull DataContext dataContext) {
    return myHandler;
  }

  @Override
  protected boolean isAvailableOnElementInEditorAndFile(@NotNull PsiElement element,
                                                        @NotNull Editor editor,
                                                        @NotNull PsiFile file, @NotNull DataContext context) {
    JSNamedElement declaration = getParentDeclaration(element);
    return declaration != null && myHandler.isAvailable(declaration, true);
  }

  @Nullable
  static JSNamedElement getParentDeclaration(@Nullable PsiElement element) {
    final JSFunction function = PsiTreeUtil.getParentOfType(element, JSFunction.class, false);
    if (function != null) {
      if (function instanceof JSFunctionExpression) {
        final JSQualifiedNamedElement declaration = ((JSFunctionExpression)function).getElementAssignedTo();
        if (declaration != null) {
          return declaration;
        }
      }
      return function;
    }
    return PsiTreeUtil.getParentOfType(element, JSNamedElement.class, false);
  }

  @Override
  protected boolean isAvailableForLanguage(Language language) {
    // Identity comparison against the three dialect constants, so other JavaScript dialects never
    // show the action.
    return language == JavaScriptSupportLoader.ECMA_SCRIPT_6 ||
           language == JavaScriptSupportLoader.TYPESCRIPT_JSX ||
           language == JavaScriptSupportLoader.FLOW_JS;
  }
}
