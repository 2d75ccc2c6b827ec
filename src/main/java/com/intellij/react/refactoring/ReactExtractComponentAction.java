/*
 * Offers Extract Component in the editor when the selection holds a JSX expression; the extract handler does the work.
 */
package com.intellij.react.refactoring;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.react.refactoring.extractComponent.ReactExtractComponentHandler;
import com.intellij.refactoring.RefactoringActionHandler;
import com.intellij.refactoring.actions.BaseRefactoringAction;

import org.jetbrains.annotations.NotNull;

/**
 * An editor-only refactoring action whose availability and work both come from one extract
 * handler.
 */
public final class ReactExtractComponentAction extends BaseRefactoringAction {

  /**
   * A single instance answers both the availability check and the run, so the two always apply the
   * same rules.
   */
  private final ReactExtractComponentHandler myHandler = new ReactExtractComponentHandler();

  @Override
  protected boolean isAvailableInEditorOnly() {
    // Offered only from an editor, not on elements selected in other views.
    return true;
  }

  @Override
  protected boolean isEnabledOnElements(PsiElement @NotNull [] elements) {
    // Without an editor, no selection of elements enables the action.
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
    // The handler decides from the editor's state and the file; the element at the caret isn't
    // passed on.
    return myHandler.isAvailable(editor, file);
  }
}
