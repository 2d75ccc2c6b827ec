/*
 * Extracts a selected JSX fragment into a new React component. The selection is resolved to a JSX
 * literal, plus an optional sub-range, and that literal is walked to find expressions that depend
 * on the surrounding component or scope. Each distinct expression text becomes one prop, and its
 * occurrences are rewritten to read the prop. doRefactoring then inserts the component text into a
 * target file or next to an anchor, and replaces the source with a self-closing tag that passes
 * each prop value. Settings come from test data keys in unit-test mode, otherwise from a dialog.
 */
package com.intellij.react.refactoring.extractComponent;

import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSRecursiveWalkingElementVisitor;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSThisExpression;
import com.intellij.lang.javascript.psi.JSXmlLiteralExpression;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.lang.javascript.refactoring.FormatFixer;
import com.intellij.lang.javascript.refactoring.introduce.JSIntroducedExpressionUtil;
import com.intellij.lang.javascript.refactoring.util.JSRefactoringUtil;
import com.intellij.lang.javascript.refactoring.util.UtilKt;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.InputValidatorEx;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.react.ReactBundle;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReactExtractComponentHandler extends ReactExtractComponentHandlerBase {
  /**
   * Identifier passed to the before/after refactoring notifications and to undo registration.
   */
  public static final String REFACTORING_ID = "refactoring.javascript.react.extractComponent";

  @Override
  protected String getRefactoringTitle() {
    return ReactBundle.message("refactoring.extract.react.component.title");
  }

  @Override
  protected @Nullable Pair<JSXmlLiteralExpression, TextRange> getSourceExpression(@NotNull Editor editor, @NotNull PsiFile file) {
    final int start = editor.getSelectionModel().getSelectionStart();
    final int end = editor.getSelectionModel().getSelectionEnd();
    // A candidate may carry a text range, which is later treated as the sub-range of the literal
    // to extract.
    final List<Pair<JSExpression, TextRange>> expressionCandidates = JSIntroducedExpressionUtil.findExpressionsInRange(file, start, end);
    if (expressionCandidates == null || expressionCandidates.isEmpty()) return null;

    // With several candidates, only a JSX literal without a sub-range is accepted; with exactly
    // one, it is taken as is and checked below.
    final Pair<JSExpression, TextRange> candidate =
      expressionCandidates.size() > 1 ?
      ContainerUtil.find(expressionCandidates, it -> it.first instanceof JSXmlLiteralExpression && it.second == null)
      : expressionCandidates.get(0);

    if (candidate == null) return null;
    // A JSX literal keeps whatever range it came with, so a partial selection inside it is
    // allowed.
    if (candidate.first instanceof JSXmlLiteralExpression) return Pair.create((JSXmlLiteralExpression)candidate.first, candidate.second);
    // A non-JSX expression with a partial range cannot be extracted.
    if (candidate.second != null) return null;

    // Unwraps parentheses, so a selected `(<div/>)` still yields the inner literal, with no
    // sub-range.
    final JSExpression withoutPars = JSUtils.unparenthesize(candidate.first);
    if (withoutPars instanceof JSXmlLiteralExpression) return Pair.create((JSXmlLiteralExpression)withoutPars, null);

    return null;
  }

  @Override
  protected @NotNull Pair<Collection<Prop>, String> buildPropsAndComponentBody(@NotNull Pair<JSXmlLiteralExpression, TextRange> expressionDescriptor,
                                                                               @Nullable JSPsiElementBase sourceComponent,
                                                                               @NotNull PsiElement introductionScope,
                                                                               @NotNull ComponentType componentType) {
    final JSXmlLiteralExpression sourceExpression = expressionDescriptor.first;
    // Without a sub-range, the whole literal is processed.
    TextRange rangeToProcess = expressionDescriptor.second != null ? expressionDescriptor.second : sourceExpression.getTextRange();
    // Kept apart from the other props so that it can be placed first in the result.
    final Ref<Prop> keyProp = new Ref<>();
    // Insertion-ordered map from each element to its replacement text; the empty string deletes
    // the element from the body.
    final Map<PsiElement, String> expressionReplacements = new LinkedHashMap<>();
    // Keyed by expression text, so two occurrences of `user.name` share one prop; insertion order
    // fixes the prop order.
    final HashMap<String /*Prop value*/, Prop> propsByValue = new LinkedHashMap<>();
    // Names already handed out, passed to propFromExpression on every new prop.
    final HashSet<String> propNames = new HashSet<>();

    sourceExpression.accept(new JSRecursiveWalkingElementVisitor() {
      @Override
      public void visitJSEmbeddedContent(@NotNull JSEmbeddedContent embeddedContent) {
        // Matches the value of a `key` attribute, e.g. `key={item.id}`, which becomes a prop named
        // key holding the value `item.id`.
        if (embeddedContent.getParent() instanceof XmlAttributeValue &&
            embeddedContent.getParent().getParent() instanceof XmlAttribute &&
            StringUtil.equals("key", ((XmlAttribute)embeddedContent.getParent().getParent()).getName())) {
          JSExpression expression = PsiTreeUtil.findChildOfType(embeddedContent, JSExpression.class);
          if (expression != null) {
            Prop prop = new Prop("key", null, expression.getText());
            // The whole attribute is dropped from the extracted body, and the key is passed on the
            // usage tag instead.
            expressionReplacements.put(embeddedContent.getParent().getParent(),"");
            keyProp.set(prop);
          }
        } else {
          // Embedded content outside a key attribute is walked as usual.
          super.visitJSEmbeddedContent(embeddedContent);
        }
      }

      @Override
      public void visitJSReferenceExpression(@NotNull JSReferenceExpression node) {
        // Nodes outside the processed range are skipped together with all their children.
        if (!rangeToProcess.contains(node.getTextRange())) return;
        // A context-dependent reference becomes a single prop; any other reference is descended
        // into so its parts can still be checked.
        if (isContextDependant(node, sourceComponent, introductionScope)) {
          processPropCandidate(node);
        }
        else {
          super.visitJSReferenceExpression(node);
        }
      }

      @Override
      public void visitJSThisExpression(@NotNull JSThisExpression node) {
        if (!rangeToProcess.contains(node.getTextRange())) return;
        // Every `this` inside the range is turned into a prop.
        processPropCandidate(node);
      }

      @Override
      public void visitJSCallExpression(@NotNull JSCallExpression node) {
        if (!rangeToProcess.contains(node.getTextRange())) return;
        final JSExpression[] arguments = node.getArguments();
        final JSReferenceExpression methodExpression = ObjectUtils.tryCast(node.getMethodExpression(), JSReferenceExpression.class);
        // The whole call becomes one prop if any argument is a bare `this` or if the callee
        // depends on context; otherwise its parts are visited.
        if (ContainerUtil.or(arguments, argument -> argument instanceof JSThisExpression) ||
            (methodExpression != null && isContextDependant(methodExpression, sourceComponent, introductionScope))) {
          processPropCandidate(node);
        }
        else {
          super.visitJSCallExpression(node);
        }
      }

      @Override
      public void visitJSFunctionExpression(@NotNull JSFunctionExpression node) {
        if (!rangeToProcess.contains(node.getTextRange())) return;
        // Function expressions are always taken whole as a prop and are never descended into.
        processPropCandidate(node);
      }

      private void processPropCandidate(@NotNull JSExpression node) {
        // Reuses the prop for an expression text seen before, but still records a replacement for
        // this node so every occurrence is rewritten.
        Prop prop = propsByValue.get(node.getText());
        if (prop == null) {
          prop = propFromExpression(node, propNames);
          propsByValue.put(node.getText(), prop);
        }
        expressionReplacements.put(node, getReplacementForProp(node, prop));
      }

      private @NotNull String getReplacementForProp(@NotNull JSExpression expression, @NotNull Prop prop) {
        // For a prop named title this gives `props.title` for a function component and
        // `this.props.title` for any other type.
        String text = (componentType != ComponentType.Function ? "this." : "") + "props." + prop.name;
        // In a shorthand property `{user}`, a plain substitution would produce `{props.user}`, so
        // the key is kept as in `user: props.user`.
        if (expression.getParent() instanceof JSProperty && ((JSProperty)expression.getParent()).isShorthanded()) {
          return ((JSProperty)expression.getParent()).getName() + ": " + text;
        }
        return text;
      }
    });
    // Applies the recorded replacements within the range to produce the component body text.
    final String result = replaceOccurrences(sourceExpression, rangeToProcess, expressionReplacements);
    Collection<Prop> resultProps = new ArrayList<>();
    // Result order is the key prop, if any, followed by the other props in the order they were
    // first seen.
    ContainerUtil.addIfNotNull(resultProps, keyProp.get());
    resultProps.addAll(propsByValue.values());
    // A sub-range is wrapped in a fragment, since it may hold several siblings; multi-line text
    // such as `a\nb` becomes `<>\na\nb\n</>`.
    String replacementText = expressionDescriptor.second == null ? result : "<>" +
                                                                                      (StringUtil.contains(result, "\n") ? "\n" + result + "\n" : result) +
                                                                                      "</>";
    return Pair.create(resultProps, replacementText);
  }

  @Override
  protected void doRefactoring(@NotNull Editor editor,
                               @NotNull Pair<? extends JSExpression, TextRange> sourceDescriptor,
                               @NotNull PsiElement anchor,
                               @NotNull String componentText,
                               @NotNull ComponentToExtract component,
                               @NotNull ExtractSettings settings) {
    final Project project = anchor.getProject();
    // Notifies listeners before any PSI change is made.
    UtilKt.beforeRefactoring(project, REFACTORING_ID, new PsiElement[]{sourceDescriptor.first});
    JSRefactoringUtil.registerRefactoringUndo(project, REFACTORING_ID);
    // The replacer is built from the source descriptor before the tree is modified.
    final JSIntroducedExpressionUtil.Replacer replacer = JSIntroducedExpressionUtil.createReplacer(sourceDescriptor);

    // Builds the usage tag, e.g. component Card with one prop title=`t` gives `<Card title={t}/>`,
    // and no props gives `<Card />`.
    final String usageReplacementText = String.format("<%s %s/>", component.name,
                                                      StringUtil.join(component.props,
                                                                      prop -> prop.name + "={" + prop.value + "}", ""));
    // A separate file is used only when a target path is also set; otherwise the component is
    // inserted in place.
    if (settings.extractToSeparateFile && settings.targetFilePath != null) {
      final PsiFile targetFile = addDeclarationsToFile(component, editor, sourceDescriptor.first, componentText, settings.targetFilePath);
      // A null file ends the refactoring before the source expression is replaced.
      if (targetFile == null) return;
      // The tag is parsed in the context of the source expression so it fits the surrounding
      // language.
      final JSExpression replacementExpression = JSChangeUtil.createExpressionPsiWithContext(usageReplacementText,
                                                                                             sourceDescriptor.first, JSExpression.class);
      assert replacementExpression != null;
      final JSExpression replacedExpression = replacer.replaceExpression(replacementExpression);
      // The whole target file is reformatted once the declarations are added.
      FormatFixer.create(targetFile, FormatFixer.Mode.Reformat).fixFormat();
      UtilKt.afterRefactoring(project, REFACTORING_ID, new PsiElement[]{replacedExpression, targetFile});
    }
    else {
      final PsiElement addedComponent = addDeclarations(component, editor, anchor, componentText);
      // Returning early here also leaves the source expression untouched.
      if (addedComponent == null) return;
      final JSExpression replacementExpression = JSChangeUtil.createExpressionPsiWithContext(usageReplacementText,
                                                                                             sourceDescriptor.first, JSExpression.class);
      assert replacementExpression != null;
      final JSExpression replacedExpression = replacer.replaceExpression(replacementExpression);
      // Formatting covers the inserted component relative to the anchor.
      reformatResult(editor, anchor, addedComponent);
      UtilKt.afterRefactoring(project, REFACTORING_ID, new PsiElement[]{replacedExpression, addedComponent});
    }
  }


  @Override
  protected @Nullable ExtractSettings getUserSettings(final @NotNull JSElement introductionScope, @NotNull DataContext dataContext) {
    // In unit-test mode, settings come from data keys instead of a dialog; name and type are
    // required, and a missing extract flag counts as false.
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      final String name = dataContext.getData(TEST_NAME_KEY);
      final ComponentType type = dataContext.getData(TEST_COMPONENT_TYPE_KEY);
      if (name == null || type == null) return null;
      final Boolean extractToFile = dataContext.getData(TEST_EXTRACT_TO_SEPARATE_FILE_KEY);
      final String targetPath = dataContext.getData(TEST_TARGET_FILE_PATH_KEY);
      return new ExtractSettings(name, type, Boolean.TRUE.equals(extractToFile), targetPath);
    }
    else {
      // Validates the entered name against the introduction scope; the dialog starts with
      // "NewComponent".
      final InputValidatorEx inputValidator = createNameValidator(introductionScope);
      final ReactExtractComponentDialog dialog = new ReactExtractComponentDialog(introductionScope.getProject(),
                                                                                 inputValidator, "NewComponent", introductionScope);
      // Cancelling the dialog returns null, so no refactoring is done.
      if (!dialog.showAndGet()) return null;

      return new ExtractSettings(dialog.getSelectedName(), dialog.getSelectedType(), dialog.isExtractToSeparateFile(),
                                 dialog.getTargetFilePath());
    }
  }
}
