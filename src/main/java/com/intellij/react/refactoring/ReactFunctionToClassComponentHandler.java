package com.intellij.react.refactoring;

import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.react.ReactComponentContentUtil;
import com.intellij.refactoring.RefactoringActionHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Converts a function component to a class component. Available on a function component; a component whose body calls
 * a hook can't become a class, so with allowHooks false such a component is not available either.
 */
public abstract class ReactFunctionToClassComponentHandler implements RefactoringActionHandler {

  public boolean isAvailable(@NotNull JSNamedElement declaration, boolean allowHooks) {
    if (getComponentFunction(declaration) == null || !ReactComponentContentUtil.INSTANCE.isReactComponent(declaration)) {
      return false;
    }
    return allowHooks || findFirstHookCall(declaration) == null;
  }

  /**
   * The function a component declaration stands for: the function itself, or the function a variable holds.
   */
  protected static @Nullable JSFunction getComponentFunction(@NotNull JSNamedElement declaration) {
    if (declaration instanceof JSFunction) return (JSFunction)declaration;
    if (declaration instanceof JSVariable && ((JSVariable)declaration).getInitializer() instanceof JSFunction) {
      return (JSFunction)((JSVariable)declaration).getInitializer();
    }
    return null;
  }

  protected static @Nullable JSCallExpression findFirstHookCall(@NotNull JSNamedElement declaration) {
    for (JSCallExpression call : PsiTreeUtil.findChildrenOfType(declaration, JSCallExpression.class)) {
      if (ReactComponentContentUtil.INSTANCE.isHookCall(call)) return call;
    }
    return null;
  }
}
