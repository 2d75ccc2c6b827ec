// Stand-in for the host IDE (not the real one).
package com.intellij.refactoring.actions;

import com.intellij.lang.Language;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.refactoring.RefactoringActionHandler;

/** A Refactor menu action: enabled in an editor on a file of its languages, at an element it accepts. */
public abstract class BaseRefactoringAction extends AnAction {
  protected abstract boolean isAvailableInEditorOnly();
  protected abstract boolean isEnabledOnElements(PsiElement[] elements);
  protected abstract RefactoringActionHandler getHandler(DataContext dataContext);
  protected boolean isAvailableForLanguage(Language language) { return true; }
  protected boolean isAvailableOnElementInEditorAndFile(PsiElement element, Editor editor, PsiFile file, DataContext context) { return true; }

  @Override
  public boolean isEnabled(DataContext context) {
    Editor editor = context.getData(CommonDataKeys.EDITOR);
    PsiFile file = context.getData(CommonDataKeys.PSI_FILE);
    // Only the editor case is checked: isAvailableInEditorOnly and isEnabledOnElements are never
    // called, unlike the host, which can also enable the action on elements selected outside an
    // editor.
    if (editor == null || file == null || !isAvailableForLanguage(file.getLanguage())) return false;
    PsiElement element = file.findElementAt(editor.getCaretModel().getOffset());
    return element != null && isAvailableOnElementInEditorAndFile(element, editor, file, context);
  }

  @Override
  public void actionPerformed(DataContext context) {
    if (!isEnabled(context)) return;
    getHandler(context).invoke(context.getData(CommonDataKeys.PROJECT), context.getData(CommonDataKeys.EDITOR), context.getData(CommonDataKeys.PSI_FILE), context);
  }
}
