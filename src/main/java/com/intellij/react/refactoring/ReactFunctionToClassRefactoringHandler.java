/*
 * Converts a function component to a class component from the editor. invoke finds the declaration
 * around the caret and shows an error hint for a non-component or for a component that calls a
 * hook. Otherwise it runs convert inside one write command. convert builds the class's source as
 * text from four parts: the props reading, the body, an optional type argument and an export
 * prefix. It then parses that text into a class, adds the imports a class component needs, and
 * swaps the class in for the declaration or for its whole variable statement.
 */
package com.intellij.react.refactoring;

import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSDestructuringObject;
import com.intellij.lang.javascript.psi.JSDestructuringParameter;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.impl.JSPsiElementFactory;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.react.ReactBundle;
import com.intellij.react.ReactComponentContentUtil;
import com.intellij.react.refactoring.extractComponent.ReactExtractComponentHandlerBase;
import com.intellij.refactoring.util.CommonRefactoringUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Rewrites the function component at the caret as a class component of the same name whose render() holds the
 * function's body and reads its props from this.props.
 */
public class ReactFunctionToClassRefactoringHandler extends ReactFunctionToClassComponentHandler {

  /**
   * The element-based entry point does nothing, because the conversion works from an editor's
   * caret.
   */
  @Override
  public void invoke(@NotNull Project project, PsiElement @NotNull [] elements, DataContext dataContext) {}

  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file, DataContext dataContext) {
    String title = ReactBundle.message("refactoring.react.function.to.class.title");
    JSNamedElement declaration =
      ReactFunctionToClassComponentAction.getParentDeclaration(file.findElementAt(editor.getCaretModel().getOffset()));
    // Availability is checked with hooks allowed, so a component that calls a hook gets past this
    // check and reaches the more specific hook message below.
    if (declaration == null || !isAvailable(declaration, true)) {
      CommonRefactoringUtil.showErrorHint(project, editor, ReactBundle.message("refactoring.react.function.to.class.not.component"), title, null);
      return;
    }
    JSCallExpression hookCall = findFirstHookCall(declaration);
    if (hookCall != null) {
      String hookName = ReactComponentContentUtil.INSTANCE.getHookName(hookCall);
      CommonRefactoringUtil.showErrorHint(project, editor, ReactBundle.message("refactoring.react.function.to.class.hook", hookName), title, null);
      return;
    }
    // All edits run as one write command titled with the refactoring's name, so a single undo
    // reverts the whole conversion.
    WriteCommandAction.runWriteCommandAction(project, title, null, () -> convert(declaration));
  }

  private static void convert(@NotNull JSNamedElement declaration) {
    JSFunction function = getComponentFunction(declaration);
    // Can't be null here: invoke only calls convert after isAvailable, and isAvailable requires a
    // component function.
    assert function != null;
    // A missing parameter list counts as no parameters, which leaves no props parameter and
    // nothing to rewrite for props.
    JSParameter[] parameters = function.getParameterList() != null ? function.getParameterList().getParameters() : new JSParameter[0];
    JSParameter propsParameter = parameters.length > 0 ? parameters[0] : null;

    // A block body keeps its statements; an expression body becomes a return statement.
    JSBlockStatement block = function.getBlock();
    // With no block, as in an arrow like `p => <b/>`, the first expression child of the function
    // is taken as the body.
    JSElement body = block != null ? block : PsiTreeUtil.getChildOfType(function, JSExpression.class);
    // With neither a block nor an expression there is nothing to put in render(), so the
    // declaration stays unchanged.
    if (body == null) return;
    TextRange bodyRange = body.getTextRange();
    // Trims one character at each end to drop the block's braces: `{ return x; }` at 10–23 becomes
    // 11–22, and the trim below then removes the spaces.
    if (block != null) bodyRange = new TextRange(bodyRange.getStartOffset() + 1, bodyRange.getEndOffset() - 1);

    StringBuilder render = new StringBuilder();
    // LinkedHashMap keeps the references in the order they were found in the body.
    Map<PsiElement, String> replacements = new LinkedHashMap<>();
    if (propsParameter instanceof JSDestructuringParameter) {
      JSDestructuringObject pattern = PsiTreeUtil.getChildOfType(propsParameter, JSDestructuringObject.class);
      // The pattern is reused verbatim against this.props, defaults included: `{ name, size = 2 }`
      // gives `const { name, size = 2 } = this.props; `.
      if (pattern != null) render.append("const ").append(pattern.getText()).append(" = this.props; ");
    }
    else if (propsParameter != null) {
      // A named props parameter `p` is read as this.props: `p.name` becomes `this.props.name`.
      for (JSReferenceExpression reference : PsiTreeUtil.findChildrenOfType(body, JSReferenceExpression.class)) {
        // Only unqualified references with the parameter's exact name are rewritten, so `x.props`
        // stays as written. A parameter without a name matches nothing.
        if (reference.getQualifier() == null && propsParameter.getName() != null && propsParameter.getName().equals(reference.getReferenceName())) {
          replacements.put(reference, "this.props");
        }
      }
    }
    // The body text within bodyRange is produced with each collected reference swapped for its
    // replacement.
    String bodyText = ReactExtractComponentHandlerBase.replaceOccurrences(body, bodyRange, replacements).trim();
    // An expression body like `<b/>` becomes `return <b/>;`, so render() always holds statements.
    render.append(block != null ? bodyText : "return " + bodyText + ";");

    PsiElement typeElement = propsParameter != null ? propsParameter.getTypeElement() : null;
    // The props parameter's type annotation becomes the base's type argument: `props: HelloProps`
    // gives `Component<HelloProps>`; with no annotation nothing is added.
    String typeArgument = typeElement != null ? "<" + typeElement.getText() + ">" : "";

    // A variable holding the component is replaced with its whole statement, keeping an export before it.
    PsiElement toReplace = declaration;
    String prefix = "";
    if (declaration instanceof JSVariable && declaration.getParent() instanceof JSVarStatement) {
      // The whole statement is replaced, because replacing only the variable would leave `const`
      // in front of a class.
      toReplace = declaration.getParent();
      // The check is made on the statement's text, so `export const Hello = ...` gives `export
      // class Hello ...`.
      if (toReplace.getText().startsWith("export ")) prefix = "export ";
    }
    // The class keeps the declaration's name, and render() wraps the collected props reading and
    // body.
    String classText = prefix + "class " + declaration.getName() + " extends Component" + typeArgument + " { render() { " + render + " } }";
    JSClass jsClass = JSPsiElementFactory.createJSClass(classText, declaration);
    // Imports are added before the swap, while the declaration is still in the file and can serve
    // as context.
    ReactExtractComponentHandlerBase.addRequiredImportsForClassComponent(jsClass, declaration);
    toReplace.replace(jsClass);
  }
}
