/*
 * Creates a new React component from one fixed JSX literal expression, using a name, component
 * type and file choice fixed at construction rather than read from a dialog. The overrides supply
 * inputs to the extraction flow of ReactExtractComponentHandlerBase. The source expression is
 * always the constructor's expression. Props are inferred from the tag's attributes and children.
 * Settings are built from the constructor fields, and doRefactoring writes the result either into
 * a new file or next to the anchor and then reformats it.
 */
package com.intellij.react.refactoring.extractComponent;

import com.intellij.lang.javascript.frameworks.jsx.tsx.TypeScriptJSXComponentUtil;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunctionType;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSXmlLiteralExpression;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSRecordTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.refactoring.FormatFixer;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlTagChild;
import com.intellij.react.ReactBundle;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReactCreateComponentHandler extends ReactExtractComponentHandlerBase {
  @NotNull
  private final JSXmlLiteralExpression myExpression;
  @NotNull
  private final String myComponentName;
  @NotNull
  private final ComponentType myComponentType;
  /**
   * Only read by getUserSettings, where it decides between the separate-file and in-place
   * settings.
   */
  private final boolean myExtractToFile;

  public ReactCreateComponentHandler(@NotNull JSXmlLiteralExpression expression,
                                     @NotNull String componentName,
                                     @NotNull ComponentType componentType) {
    // Defaults to inserting the component in the current file.
    this(expression, componentName, componentType, false);
  }

  public ReactCreateComponentHandler(@NotNull JSXmlLiteralExpression expression,
                                     @NotNull String componentName,
                                     @NotNull ComponentType componentType,
                                     boolean extractToFile) {
    myExpression = expression;
    myComponentName = componentName;
    myComponentType = componentType;
    myExtractToFile = extractToFile;
  }

  @Override
  protected void doRefactoring(@NotNull Editor editor,
                               @NotNull Pair<? extends JSExpression, TextRange> sourceDescriptor,
                               @NotNull PsiElement anchor,
                               @NotNull String componentText,
                               @NotNull ComponentToExtract component,
                               @NotNull ExtractSettings settings) {
    // Both the flag and a non-null path are required; otherwise the component is inserted at the
    // anchor in the current file.
    if (settings.extractToSeparateFile && settings.targetFilePath != null) {
      final PsiFile targetFile = addDeclarationsToFile(component, editor, sourceDescriptor.first, componentText,
                                                       settings.targetFilePath);
      if (targetFile != null) {
        // The whole target file is reformatted, not just the inserted text. A null file from the
        // add step skips formatting.
        FormatFixer.create(targetFile, FormatFixer.Mode.Reformat).fixFormat();
      }
    }
    else {
      final PsiElement addedComponent = addDeclarations(component, editor, anchor, componentText);
      if (addedComponent != null) {
        // Formatting is limited to the area between the anchor and the added component, and it is
        // skipped when nothing was added.
        reformatResult(editor, anchor, addedComponent);
      }
    }
  }

  @Nullable
  @Override
  protected Pair<JSXmlLiteralExpression, TextRange> getSourceExpression(@NotNull Editor editor, @NotNull PsiFile file) {
    // The caret position in the editor is ignored. The stored expression is always the source,
    // paired with a null range.
    return Pair.create(myExpression, null);
  }

  @NotNull
  @Override
  protected Pair<Collection<Prop>, String> buildPropsAndComponentBody(@NotNull Pair<JSXmlLiteralExpression, TextRange> expressionDescriptor,
                                                                      @Nullable JSPsiElementBase sourceComponent,
                                                                      @NotNull PsiElement introductionScope,
                                                                      @NotNull ComponentType componentType) {
    final Collection<Prop> props = new ArrayList<>();
    final JSXmlLiteralExpression sourceExpression = expressionDescriptor.first;
    // Each attribute on the source tag becomes a typed property of a record type, and each of
    // those properties becomes a prop.
    JSRecordTypeImpl recordType = TypeScriptJSXComponentUtil.createRecordTypeFromTag(sourceExpression, sourceExpression);
    for (JSRecordType.PropertySignature property : recordType.getProperties()) {
      final String propName = property.getMemberName();
      // key is skipped because React consumes it itself and does not pass it on to the component
      // as a prop.
      if (propName.equals("key")) continue;
      props.add(new Prop(propName, property.getJSType(), null));
    }
    final XmlTagChild[] children = sourceExpression.getValue().getChildren();
    // A children prop is added only when the tag has children; a self-closing or empty tag yields
    // none.
    if (children.length > 0) {
      Prop prop = null;
      if (children.length == 1) {
        XmlTagChild child = children[0];
        JSType type = getUsableExpressionType(PsiTreeUtil.findChildOfType(child, JSExpression.class), sourceExpression);
        // Handles the render-function case. For <Foo>{(x) => <div/>}</Foo>, the single child's
        // expression has a function type, so children takes that function type.
        if (type instanceof JSFunctionType) {
          prop = new Prop("children", type, null);
        }
      }
      if (prop == null) {
        // Fallback for several children, or one child without a function type, as in
        // <Foo><span/><b/></Foo>. In that case children is typed as ReactNode.
        final JSType nodeType = JSNamedTypeFactory.createType("ReactNode", JSTypeSourceFactory.createTypeSource(sourceExpression, true), JSTypeContext.STATIC);
        prop = new Prop("children", nodeType, null);
      }
      props.add(prop);
    }

    // The second element is the generated component body text, which here is always the literal
    // null.
    return Pair.create(props, "null");
  }

  @Nullable
  @Override
  protected ExtractSettings getUserSettings(@NotNull JSElement introductionScope, @NotNull DataContext dataContext) {
    if (myExtractToFile) {
      final PsiFile sourceFile = myExpression.getContainingFile();
      final VirtualFile sourceVFile = sourceFile.getVirtualFile();

      final String dir = sourceVFile != null ? sourceVFile.getParent().getPath() : "";
      final String ext = sourceVFile != null ? sourceVFile.getExtension() : "tsx";
      // The target is a sibling of the source file. For /src/App.tsx and name Button, this gives
      // /src/Button.tsx. With no virtual file, dir is empty and ext defaults to tsx, giving
      // /Button.tsx.
      final String targetPath = dir + "/" + myComponentName + "." + ext;

      return new ExtractSettings(myComponentName, myComponentType, true, targetPath);
    }
    else {
      // In-place extraction, using only the name and component type.
      return new ExtractSettings(myComponentName, myComponentType);
    }
  }

  @Override
  protected String getRefactoringTitle() {
    // The title text comes from the React message bundle.
    return ReactBundle.message("refactoring.create.react.component.title");
  }
}
