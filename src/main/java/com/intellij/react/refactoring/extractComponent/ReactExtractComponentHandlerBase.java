/*
 * Drives a React "extract component" refactoring that turns a selected JSX fragment into a new
 * class or function component. invoke runs the steps in a fixed order: the subclass's
 * getSourceExpression finds the fragment, getUserSettings collects the name and type,
 * buildPropsAndComponentBody computes props and body text under a cancellable read action, and
 * doRefactoring performs the edit inside one write command. The static helpers do the shared work.
 * They expand code templates, insert the result before an anchor or into a separate module with a
 * default export and an import back, add react and prop-types imports, and reformat. The last
 * chosen component type is kept application-wide in PropertiesComponent.
 */
package com.intellij.react.refactoring.extractComponent;

import com.intellij.ide.fileTemplates.FileTemplate;
import com.intellij.ide.fileTemplates.FileTemplateManager;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding;
import com.intellij.lang.ecmascript6.psi.impl.ES6ImportPsiUtil;
import com.intellij.lang.ecmascript6.psi.impl.JSimportUtilKt;
import com.intellij.lang.ecmascript6.refactoring.ES6MoveModuleDestination;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.dialects.JSLanguageFeature;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.frameworks.react.ReactUtil;
import com.intellij.lang.javascript.names.JSNameSuggestionsUtil;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSRecursiveWalkingElementVisitor;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSThisExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSXmlLiteralExpression;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceList;
import com.intellij.lang.javascript.psi.ecmal4.JSSuperExpression;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.impl.JSUseScopeProvider;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSNamedType;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.TypeScriptTypeParser;
import com.intellij.lang.javascript.refactoring.FormatFixer;
import com.intellij.lang.javascript.refactoring.JSNamesValidation;
import com.intellij.lang.javascript.refactoring.util.JSRefactoringUtil;
import com.intellij.lang.javascript.validation.fixes.TypeScriptImplementMemberUtil;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.InputValidatorEx;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.react.ReactBundle;
import com.intellij.react.ReactComponentContentUtil;
import com.intellij.react.free.ReactPropTypesUtil;
import com.intellij.refactoring.RefactoringActionHandler;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Subclasses supply getSourceExpression, getUserSettings, buildPropsAndComponentBody,
 * doRefactoring and getRefactoringTitle. The shared helpers below are either static or protected
 * instance methods that doRefactoring is expected to call.
 */
public abstract class ReactExtractComponentHandlerBase implements RefactoringActionHandler {
  public static final String HELP_ID = "javascript.refactoring.extractComponent";

  /**
   * Keys through which a DataContext can carry preset answers for the name, component type,
   * separate-file flag and target path. getUserSettings receives the DataContext, so subclasses
   * can look these up instead of showing a dialog.
   */
  public static final DataKey<String> TEST_NAME_KEY = DataKey.create("javascript.refactoring.extractComponent.test.name");
  public static final DataKey<ComponentType> TEST_COMPONENT_TYPE_KEY = DataKey.create("javascript.refactoring.extractComponent.test.component.type");
  public static final DataKey<Boolean> TEST_EXTRACT_TO_SEPARATE_FILE_KEY =
    DataKey.create("javascript.refactoring.extractComponent.test.extractToSeparateFile");
  public static final DataKey<String> TEST_TARGET_FILE_PATH_KEY = DataKey.create("javascript.refactoring.extractComponent.test.targetFilePath");

  /**
   * Key under which getLastComponentType and setLastComponentType store the enum constant name in
   * the application-level PropertiesComponent.
   */
  public static final String COMPONENT_TYPE_PROPERTY_KEY = "javascript.refactoring.extractComponent.property.key";

  /**
   * Namespace name used when buildJSPropTypesText has to add a fresh namespace import of
   * prop-types. An existing binding's own name takes precedence.
   */
  private static final String PROP_TYPES_NAMESPACE = "PropTypes";

  /**
   * Template property names filled by expandComponentFromTemplate. NAME is also read back by
   * expandTemplate to pick the declaration with that name out of the expanded text. DEFAULT_PROPS
   * is never set in this class.
   */
  public static final String NAME_TEMPLATE_PROPERTY = "NAME";
  private static final String BODY_TEMPLATE_PROPERTY = "COMPONENT_BODY";
  public static final String PROP_TYPES_TEMPLATE_PROPERTY = "PROP_TYPES";
  public static final String DEFAULT_PROPS_TEMPLATE_PROPERTY = "DEFAULT_PROPS";
  public static final String HAS_PROPS_TEMPLATE_PROPERTY = "HAS_PROPS";

  /**
   * Orders elements by start offset, latest first. replaceOccurrences therefore edits from the end
   * of the fragment backwards, so the offsets of replacements still to come are not shifted by
   * earlier ones.
   */
  private static final Comparator<PsiElement> REVERSE_RANGE_COMPARATOR =
    Comparator.<PsiElement>comparingInt(t -> t.getTextRange().getStartOffset()).reversed();

  /**
   * The action is offered exactly when the subclass can locate a JSX source expression at the
   * caret or selection.
   */
  @Override
  public boolean isAvailable(@NotNull Editor editor, @NotNull PsiFile file) {
    return getSourceExpression(editor, file) != null;
  }

  /**
   * The element-based entry point does nothing, because the refactoring needs an editor to locate
   * the fragment and show hints.
   */
  @Override
  public void invoke(@NotNull Project project, PsiElement @NotNull [] elements, DataContext dataContext) {}

  /**
   * Aborts with an error hint or silently (read-only file, cancelled dialog, cancelled progress)
   * before any PSI change. The single write command at the end therefore holds every modification
   * and undoes as one step.
   */
  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file, DataContext dataContext) {
    Pair<JSXmlLiteralExpression, TextRange> sourceExpressionDescriptor = getSourceExpression(editor, file);
    if (sourceExpressionDescriptor == null) {
      error(project, editor, ReactBundle.message("refactoring.extract.react.component.no.expression"));
      return;
    }
    JSExpression sourceExpression = sourceExpressionDescriptor.first;
    // Checked before any dialog, so the user is not asked for a name when the file cannot be
    // edited.
    if (!JSRefactoringUtil.checkReadOnlyStatus(sourceExpression, editor, getRefactoringTitle())) {
      return;
    }

    // May be null when the fragment is not inside a recognised component.
    // buildPropsAndComponentBody and isContextDependant accept that.
    JSPsiElementBase sourceComponent = ReactComponentContentUtil.getContainingComponent(sourceExpression);
    // The export scope, typically the module or file level, is where the new component declaration
    // will live. It is also the scope in which name clashes are checked.
    JSElement introductionScope = getIntroductionScope(sourceExpression);
    // Finds the ancestor of the fragment that is a direct child of the introduction scope. That
    // top-level statement is the one the new declaration is inserted before.
    PsiElement parent = PsiTreeUtil.findFirstParent(sourceExpression, e -> e.getParent() == introductionScope);

    // Either the fragment has no export scope, or it does not sit beneath it, so there is no
    // top-level statement to insert before.
    if (introductionScope == null || parent == null) {
      error(project, editor, ReactBundle.message("refactoring.extract.react.component.no.scope"));
      return;
    }
    // If the statement has a leading comment, the anchor moves up to that comment. The new
    // component then lands above the comment instead of separating it from the code it describes.
    PsiElement anchor = JSPsiImplUtils.findLeadingCommentOrSelf(parent);

    // A null result means the user cancelled the settings dialog; nothing has been changed at this
    // point.
    ExtractSettings userSettings = getUserSettings(introductionScope, dataContext);
    if (userSettings == null) {
      return;
    }
    ComponentType type = userSettings.componentType;
    String name = userSettings.name;

    // Carries the computed props and body text out of the lambda that runs on the progress thread.
    Ref<Pair<Collection<Prop>, String>> resultRef = new Ref<>();
    // Usage analysis runs under a modal, cancellable progress inside a blocking read action, so it
    // must not modify PSI. The call returns false when the user cancels, and the refactoring then
    // stops with the document untouched.
    if (!ProgressManager
      .getInstance()
      .runProcessWithProgressSynchronously(() -> ReadAction.runBlocking(() ->
                                                                          resultRef.set(buildPropsAndComponentBody(sourceExpressionDescriptor,
                                                                                                                   sourceComponent,
                                                                                                                   introductionScope,
                                                                                                                   type))),
                                           JavaScriptBundle.message("javascript.refactoring.searching.usages"),
                                           true,
                                           project)) {
      return;
    }
    // Set whenever the progress finished normally, since buildPropsAndComponentBody is declared
    // never to return null.
    Pair<Collection<Prop>, String> result = resultRef.get();

    Collection<Prop> props = result.first;
    ComponentToExtract component = new ComponentToExtract(name, props, type);

    // The edit is delegated to the subclass inside one write command titled with the refactoring
    // name. The anchor and body were computed before the write action started.
    WriteCommandAction.runWriteCommandAction(sourceExpression.getProject(), getRefactoringTitle(), null, () -> {
      doRefactoring(editor, sourceExpressionDescriptor, anchor, result.second, component, userSettings);
    });
  }

  /**
   * Performs the actual edit inside the write command. Implementations use addDeclarations or
   * addDeclarationsToFile, replaceOccurrences and reformatResult as needed.
   */
  protected abstract void doRefactoring(@NotNull Editor editor,
                                        @NotNull Pair<? extends JSExpression, TextRange> sourceExpressionDescriptor,
                                        @NotNull PsiElement anchor,
                                        @NotNull String componentBody,
                                        @NotNull ComponentToExtract component,
                                        @NotNull ExtractSettings userSettings);

  /**
   * Returns the component name, type and destination, or null to cancel the whole refactoring.
   */
  protected abstract @Nullable ExtractSettings getUserSettings(@NotNull JSElement introductionScope,
                                                               @NotNull DataContext dataContext);

  /**
   * Rejects names that are not valid identifiers in the scope's dialect, then names already
   * declared in the introduction scope. Only the first clashing element is reported.
   */
  public static @NotNull InputValidatorEx createNameValidator(@NotNull PsiElement introductionScope) {
    return new InputValidatorEx() {
      @Override
      public @Nullable String getErrorText(String inputString) {
        boolean isIdentifier = JSNamesValidation.isIdentifier(inputString, introductionScope);
        if (!isIdentifier) {
          return ReactBundle.message("refactoring.extract.react.component.invalid.identifier", inputString);
        }
        List<PsiElement> existing = JSRefactoringUtil.findExistingInScope(inputString, introductionScope, false);
        if (!existing.isEmpty()) {
          return JSRefactoringUtil.getMemberAlreadyExistsMessage(existing.getFirst());
        }
        return null;
      }

      // Accepts input exactly when getErrorText finds no problem, keeping the dialog's OK state
      // consistent with the message shown.
      @Override
      public boolean checkInput(String inputString) {
        return getErrorText(inputString) == null;
      }
    };
  }

  /**
   * A null expression yields a null scope rather than an exception, matching the null check in
   * invoke.
   */
  private static @Nullable JSElement getIntroductionScope(@Nullable JSExpression sourceExpression) {
    return sourceExpression != null ? ES6PsiUtil.getExportScope(sourceExpression) : null;
  }

  /**
   * Returns the JSX literal plus the text range to extract. The range may cover only part of the
   * literal's text, which is why replaceOccurrences takes it separately.
   */
  protected abstract @Nullable Pair<JSXmlLiteralExpression, TextRange> getSourceExpression(@NotNull Editor editor,
                                                                                           @NotNull PsiFile file);

  /**
   * Runs in a read action on the progress thread and must only read PSI. It returns the props the
   * new component needs and the body text with context-dependent references already rewritten.
   */
  protected abstract @NotNull Pair<Collection<Prop>, String> buildPropsAndComponentBody(@NotNull Pair<JSXmlLiteralExpression, TextRange> sourceExpressionDescriptor,
                                                                                        @Nullable JSPsiElementBase sourceComponent,
                                                                                        @NotNull PsiElement introductionScope,
                                                                                        @NotNull ComponentType componentType);

  /**
   * Cuts textRange out of toProcess and substitutes each key element's text with its mapped
   * string. For example, with toProcess at 100 and range [110,130), the fragment is chars 10..30
   * of its text. A key at [115,120) is shifted by 110 to [5,10) and replaced there. Keys must lie
   * inside textRange and must not overlap.
   */
  public static @NotNull @NlsSafe String replaceOccurrences(@NotNull JSElement toProcess,
                                                            @NotNull TextRange textRange,
                                                            @NotNull Map<? extends PsiElement, String> replacements) {
    TextRange expressionRelativeRange = textRange.shiftLeft(toProcess.getTextRange().getStartOffset());
    StringBuilder result = new StringBuilder(expressionRelativeRange.substring(toProcess.getText()));
    for (PsiElement entry : ContainerUtil.sorted(replacements.keySet(), REVERSE_RANGE_COMPARATOR)) {
      TextRange rangeInFragment = entry.getTextRange().shiftLeft(textRange.getStartOffset());
      result.replace(rangeInFragment.getStartOffset(), rangeInFragment.getEndOffset(), replacements.get(entry));
    }
    return result.toString();
  }

  /**
   * Decides whether a reference in the fragment depends on its surroundings, so the extracted
   * component cannot evaluate it directly and the value must be passed in as a prop.
   */
  protected static boolean isContextDependant(@NotNull JSReferenceExpression referenceExpression,
                                              @Nullable JSPsiElementBase sourceComponent,
                                              @NotNull PsiElement introductionScope) {
    JSExpression qualifier = referenceExpression.getQualifier();

    // An unqualified name counts as dependent when it does not resolve at all, or when any of its
    // targets is declared strictly inside the introduction scope, such as a local variable of the
    // enclosing function.
    if (qualifier == null) {
      List<PsiElement> resolveResults = JSResolveResult.toElements(referenceExpression.multiResolve(false));
      return resolveResults.isEmpty()
             || ContainerUtil.or(resolveResults, resolved -> isLocallyDefined(introductionScope, resolved));
    }
    else if (qualifier instanceof JSThisExpression || qualifier instanceof JSSuperExpression) {
      return true;
    }
    else if (isThisMemberAccess(qualifier, "props")
             || isThisMemberAccess(qualifier, "state")) { //TODO check destructuring
      return true;
    }
    else if (qualifier instanceof JSReferenceExpression && ((JSReferenceExpression)qualifier).getQualifier() == null) {
      List<PsiElement> qualifierResolveResults = JSResolveResult.toElements(((JSReferenceExpression)qualifier).multiResolve(false));
      if (sourceComponent instanceof JSFunction && ContainerUtil.or(
        qualifierResolveResults,
        qualifierResolve -> qualifierResolve instanceof JSParameter &&
                            sourceComponent.isEquivalentTo(((JSParameter)qualifierResolve).getDeclaringFunction()))) {
        return true;
      }

      // Accesses like MyClass.member from inside MyClass are dependent if the member is not
      // static, or is private or protected and so not reachable from a separate component.
      JSClass contextClass = JSResolveUtil.getClassOfContext(referenceExpression);
      if (contextClass != null && isStaticClassAccess(qualifierResolveResults, contextClass)) {
        for (PsiElement resolved : JSResolveResult.toElements(referenceExpression.multiResolve(false))) {
          if (!(resolved instanceof JSPsiElementBase)) {
            continue;
          }
          if (((JSPsiElementBase)resolved).getJSContext() != JSContext.STATIC) {
            return true;
          }
          JSAttributeList.AccessType accessType = ((JSPsiElementBase)resolved).getAccessType();
          if ((accessType == JSAttributeList.AccessType.PRIVATE || accessType == JSAttributeList.AccessType.PROTECTED)) {
            return true;
          }
        }
      }
    }

    // Deeper chains such as a.b.c, and qualifiers resolving outside the component, are left as
    // they are in the extracted body.
    return false;
  }

  /**
   * Uses the declaration's use-scope element and requires it to be a strict descendant of the
   * introduction scope. A declaration whose use scope is the scope itself, like a top-level
   * constant, stays visible to the new component and is not local.
   */
  private static boolean isLocallyDefined(@NotNull PsiElement introductionScope, @Nullable PsiElement resolved) {
    if (!(resolved instanceof JSNamedElement)) {
      return false;
    }
    PsiElement declarationScope = JSUseScopeProvider.getUseScopeElement((JSNamedElement)resolved);
    return declarationScope != null && PsiTreeUtil.isAncestor(introductionScope, declarationScope, true);
  }

  /**
   * True when any resolution of the qualifier is the class that contains the reference.
   */
  private static boolean isStaticClassAccess(@NotNull List<PsiElement> qualifierResolveResults, @NotNull JSClass contextClass) {
    return ContainerUtil.or(qualifierResolveResults, result -> contextClass.isEquivalentTo(result));
  }

  /**
   * Matches this.name or super.name for the given member name only, one level deep.
   */
  private static boolean isThisMemberAccess(@Nullable JSExpression expression, @NotNull String memberName) {
    return expression instanceof JSReferenceExpression refExpr
           && (refExpr.getQualifier() instanceof JSThisExpression || refExpr.getQualifier() instanceof JSSuperExpression)
           && StringUtil.equals(refExpr.getReferenceName(), memberName);
  }

  /**
   * Suggests a name from the expression and makes it unique against existingNames. When no name
   * can be produced, it falls back to "prop" plus the set size; for example, an empty set gives
   * "prop" and {a, b} gives "prop2". The chosen name is added to existingNames, so repeated calls
   * on one set keep names distinct. The value kept is the expression's source text.
   */
  protected static @NotNull Prop propFromExpression(@NotNull JSExpression e, @NotNull Set<String> existingNames) {
    String propName = ContainerUtil.getFirstItem(JSNameSuggestionsUtil.generateVariableNamesFromExpression(e, null, existingNames));
    if (propName != null) {
      propName = JSNameSuggestionsUtil.ensureUniqueVariableName(propName, null, existingNames, true);
    }
    if (propName == null) {
      propName = "prop" + (existingNames.isEmpty() ? "" : existingNames.size());
    }
    existingNames.add(propName);
    return new Prop(propName, getUsableExpressionType(e, e), e.getText());
  }

  /**
   * Computes a type that can be written into the new component's prop declaration. In plain
   * JavaScript a named type that is callable becomes an explicit function type. A named non-class
   * type becomes any, so JavaScript code does not gain references to types it cannot name. A
   * missing type also becomes any, and in Flow the type is copied with TypeScript as its source
   * language.
   */
  public static @NotNull JSType getUsableExpressionType(@Nullable JSExpression e, @NotNull PsiElement context) {
    JSType expressionJSType = JSResolveUtil.getExpressionJSType(e);
    DialectOptionHolder dialectOptionHolder = DialectDetector.dialectOfElement(context);
    boolean isJavaScriptResolve = dialectOptionHolder != null && dialectOptionHolder.isJavaScript();
    if (expressionJSType instanceof JSNamedType && isJavaScriptResolve) {
      JSType functionType = JSTypeUtils.getFunctionType(expressionJSType, false, context).findAny().orElse(null);
      if (functionType != null) {
        PsiElement functionSource = ((JSNamedType)expressionJSType).getSource().getSourceElement();
        if (functionSource instanceof JSFunctionItem) {
          expressionJSType = TypeScriptTypeParser.buildFunctionType((JSFunctionItem)functionSource);
        }
        else {
          expressionJSType = JSNamedTypeFactory.createFunctionType(((JSNamedType)expressionJSType).getSource());
        }
      }
      else if (expressionJSType instanceof JSTypeImpl && !(((JSTypeImpl)expressionJSType).getSource().getSourceElement() instanceof JSClass)) {
        expressionJSType = JSAnyType.get(((JSTypeImpl)expressionJSType).getSource());
      }
    }

    if (expressionJSType == null) {
      expressionJSType = JSAnyType.get(context);
    }

    expressionJSType = dialectOptionHolder != null && dialectOptionHolder.isFlow
                       ? JSTypeUtils.copyWithLanguageRecursive(expressionJSType, JSTypeSource.SourceLanguage.TS)
                       : expressionJSType;

    return expressionJSType;
  }

  /**
   * Builds the prop types text for the dialect, fills the template properties, expands the
   * template and, for class components, makes the base class resolvable through imports. Flow
   * class components pass allowEmpty false, so they always get "{}" even with no props. A
   * TypeScript function component without props gets null and no PROP_TYPES property.
   */
  private @Nullable JSNamedElement expandComponentFromTemplate(@NotNull ComponentToExtract component,
                                                               @NotNull Editor editor,
                                                               @NotNull PsiElement context,
                                                               @NotNull String componentBody) {
    Project project = context.getProject();
    JSLanguageDialect languageDialect = DialectDetector.languageDialectOfElement(context);

    DialectOptionHolder optionHolder = languageDialect != null ? languageDialect.getOptionHolder() : null;

    boolean isTypedDialect = optionHolder != null && optionHolder.hasFeature(JSLanguageFeature.TYPES);
    String propTypesText = isTypedDialect
                           ? buildTypedPropTypesText(component.props,
                                                     !optionHolder.isFlow || component.componentType != ComponentType.Class)
                           : buildJSPropTypesText(component.props, context);

    FileTemplateManager fileTemplateManager = FileTemplateManager.getInstance(project);
    Properties properties = fileTemplateManager.getDefaultProperties();
    properties.setProperty(NAME_TEMPLATE_PROPERTY, component.name);
    properties.setProperty(BODY_TEMPLATE_PROPERTY, componentBody);
    // HAS_PROPS is set only when there is at least one prop and is left unset otherwise.
    if (!component.props.isEmpty()) {
      properties.setProperty(HAS_PROPS_TEMPLATE_PROPERTY, "true");
    }
    // Both null and the empty string returned when prop-types cannot be resolved leave PROP_TYPES
    // unset.
    if (!StringUtil.isEmpty(propTypesText)) {
      properties.setProperty(PROP_TYPES_TEMPLATE_PROPERTY, propTypesText);
    }

    String templateName = getCodeTemplateName(component.componentType, isTypedDialect);
    JSNamedElement createdDeclaration = expandTemplate(context, properties, templateName, JSNamedElement.class);
    // The template produced no declaration of the expected type with the chosen name, so nothing
    // is inserted and the user is told which template to check.
    if (createdDeclaration == null) {
      String message = ReactBundle.message("refactoring.react.could.not.find.in.template", component.name, templateName);
      error(project, editor, message);
      return null;
    }
    // Class templates extend a React base class, and addRequiredImportsForClassComponent adds or
    // reuses the react import in the target file. Expansion always creates a class for this type,
    // so the cast holds.
    if (component.componentType == ComponentType.Class) {
      addRequiredImportsForClassComponent((JSClass) createdDeclaration, context);
    }
    return createdDeclaration;
  }

  /**
   * The template is parsed in a separate file. Its whole child range, including any imports or
   * comments the template emits, is copied in front of the anchor within the anchor's parent. The
   * result is the first inserted element, or null when expansion failed.
   */
  protected @Nullable PsiElement addDeclarations(@NotNull ComponentToExtract component,
                                                 @NotNull Editor editor,
                                                 @NotNull PsiElement anchorBefore,
                                                 @NotNull String componentBody) {
    JSNamedElement createdDeclaration = expandComponentFromTemplate(component, editor, anchorBefore, componentBody);
    if (createdDeclaration == null) return null;
    PsiFile createdFile = createdDeclaration.getContainingFile();
    return JSChangeUtil.doAddRangeBefore(anchorBefore.getParent(),
                                         createdFile.getFirstChild(),
                                         createdFile.getLastChild(),
                                         anchorBefore).first;
  }

  /**
   * Resolves or creates the module at targetFilePath and writes the expanded template into it with
   * the component as default export. It then imports that default into the source file under the
   * component name, returning the target file or null on failure.
   */
  protected @Nullable PsiFile addDeclarationsToFile(@NotNull ComponentToExtract component,
                                                    @NotNull Editor editor,
                                                    @NotNull PsiElement sourceContext,
                                                    @NotNull String componentBody,
                                                    @NotNull String targetFilePath) {

    Project project = sourceContext.getProject();

    ES6MoveModuleDestination destination =
      ES6MoveModuleDestination.getModuleDestination(sourceContext, targetFilePath);
    if (destination == null) {
      error(project, editor, ReactBundle.message("refactoring.extract.react.component.no.scope"));
      return null;
    }
    PsiElement targetModule = destination.getOrCreateModule();
    PsiFile targetFile = targetModule.getContainingFile();

    JSNamedElement createdDeclaration = expandComponentFromTemplate(component, editor, sourceContext, componentBody);
    if (createdDeclaration == null) return null;

    PsiFile createdFile = createdDeclaration.getContainingFile();

    // The declaration's start offset splits the template text, so "export default " lands directly
    // before the class or function keyword, after any imports the template produced.
    String fullText = createdFile.getText().trim();
    int declOffset = createdDeclaration.getTextRange().getStartOffset();
    String exportedText = fullText.substring(0, declOffset) + "export default " + fullText.substring(declOffset);

    Document document =
      PsiDocumentManager.getInstance(project).getDocument(targetFile);
    // setText replaces the whole document, so any existing content of the target module is
    // overwritten. Committing is needed before the PSI of the new text can be scanned below.
    if (document != null) {
      document.setText(exportedText);
      PsiDocumentManager.getInstance(project).commitDocument(document);
    }

    // Walks every expression in the new module and runs whatever action getSupplier offers for it,
    // ignoring the boolean result. This happens after the commit, so the expressions reflect the
    // new text.
    if (document != null) {
      TextRange fullRange = new TextRange(0, document.getTextLength());
      List<JSExpression> expressions = JSimportUtilKt.findAllExpressionsInRange(targetFile, fullRange);
      for (JSExpression expression : expressions) {
        BooleanSupplier supplier = JSimportUtilKt.getSupplier(expression, null);
        if (supplier != null) {
          supplier.getAsBoolean();
        }
      }
    }

    // Add import to source file

    ES6ImportPsiUtil.CreateImportExportInfo importInfo =
      new ES6ImportPsiUtil.CreateImportExportInfo(component.name, null, ES6ImportPsiUtil.ImportExportType.DEFAULT);
    // Added to the file containing sourceContext, as a default import named after the component.
    ES6ImportPsiUtil.insertJSImport(sourceContext, importInfo, targetFile);

    return targetFile;
  }

  /**
   * Reformats only the text from the new component's start up to the anchor, which is exactly what
   * addDeclarations inserted before it. Semicolon and quote forcing are enabled just for this call
   * and restored in finally, even if formatting throws. Invalidated elements make it return
   * without formatting.
   */
  protected void reformatResult(Editor editor, PsiElement anchorBefore, PsiElement addedComponent) {
    if (!anchorBefore.isValid() || !addedComponent.isValid()) {
      return;
    }

    JSCodeStyleSettings codeStyleSettings = JSCodeStyleSettings.getSettings(anchorBefore);
    boolean forceSemicolon = codeStyleSettings.FORCE_SEMICOLON_STYLE;
    boolean forceQuotes = codeStyleSettings.FORCE_QUOTE_STYlE;
    try {
      codeStyleSettings.FORCE_SEMICOLON_STYLE = true;
      codeStyleSettings.FORCE_QUOTE_STYlE = true;

      FormatFixer.create(addedComponent.getContainingFile(), new TextRange(addedComponent.getTextRange().getStartOffset(),
                                                                           anchorBefore.getTextRange().getStartOffset()),
                         editor.getDocument(), FormatFixer.Mode.Reformat).fixFormat();
    }
    finally {
      codeStyleSettings.FORCE_SEMICOLON_STYLE = forceSemicolon;
      codeStyleSettings.FORCE_QUOTE_STYlE = forceQuotes;
    }
  }


  /**
   * Expands a code template, parses it in the context's dialect, and searches for an element of
   * resultClass whose name equals the NAME property; if NAME is empty or unset, any such element
   * matches. The visitor does not descend into elements of resultClass, so nested matches are
   * skipped. Each match overwrites the previous one, so the last in traversal order is returned,
   * or null if none.
   */
  public static <T extends JSNamedElement> @Nullable T expandTemplate(@NotNull PsiElement context,
                                                                      @NotNull Properties properties,
                                                                      @NotNull String templateName,
                                                                      @NotNull Class<T> resultClass) {
    FileTemplateManager fileTemplateManager = FileTemplateManager.getInstance(context.getProject());
    String componentName = properties.getProperty(NAME_TEMPLATE_PROPERTY);
    FileTemplate fileTemplate = fileTemplateManager.getCodeTemplate(templateName);
    String text = TypeScriptImplementMemberUtil.getBodyTextFromTemplate(fileTemplate, properties).trim();
    JSLanguageDialect dialect = DialectDetector.languageDialectOfElement(context);
    JSElement expandedTemplateContent = JSChangeUtil.createJSContentFromText(context.getProject(), text, dialect);

    Ref<T> result = new Ref<>();
    expandedTemplateContent.accept(new JSRecursiveWalkingElementVisitor() {
      @Override
      public void visitElement(@NotNull PsiElement element) {
        if (resultClass.isInstance(element)) {
          if (StringUtil.isEmpty(componentName)
              || StringUtil.equals(((JSNamedElement)element).getName(), componentName)) {
            result.set((T)element);
          }
        }
        else {
          super.visitElement(element);
        }
      }
    });
    return result.get();
  }

  /**
   * Returns null for no props. It returns "" when prop-types cannot be resolved and no import of
   * it exists. Otherwise it returns an object literal of name: propType entries separated by comma
   * and newline. Props with a null type are skipped, so if all are untyped the result is "{}".
   */
  public static @Nullable String buildJSPropTypesText(@NotNull Collection<? extends Prop> props,
                                                      @NotNull PsiElement context) {
    if (props.isEmpty()) {
      return null;
    }
    String importedName = importModuleAsNamespace(context, "prop-types", PROP_TYPES_NAMESPACE);
    if (importedName == null) {
      return "";
    }

    return "{" + props
      .stream()
      .filter(prop -> prop.type != null)
      .map(prop -> {
        String propType = ReactPropTypesUtil.toPropType(importedName, prop.type, context);
        return String.format("%s: %s", prop.name, propType);
      })
      .collect(Collectors.joining(",\n")) + "}";
  }

  /**
   * Produces a type literal such as "{a: number,b: string}" from each prop's code type text,
   * skipping untyped props. With no props it returns null when allowEmpty is set and "{}"
   * otherwise.
   */
  public static @Nullable String buildTypedPropTypesText(@NotNull Collection<? extends Prop> props, boolean allowEmpty) {
    if (allowEmpty && props.isEmpty()) {
      return null;
    }

    return "{" + props
      .stream()
      .filter(prop -> prop.type != null)
      .map(prop -> {
        String propTypeText = prop.type.getTypeText(JSType.TypeTextFormat.CODE);
        return String.format("%s: %s", prop.name, propTypeText);
      })
      .collect(Collectors.joining(",")) + "}";
  }

  /**
   * Only base classes whose text is one of React's component names are touched. If the react
   * module is reachable through a default or namespace binding, for example as React, the base
   * becomes React.Component. Otherwise the name is kept and imported by name if it is not already.
   */
  public static void addRequiredImportsForClassComponent(@NotNull JSClass jsClass, @NotNull PsiElement context) {
    JSReferenceList extendsList = jsClass.getExtendsList();
    JSExpression[] extendsExpressions = extendsList != null ? extendsList.getExpressions() : JSExpression.EMPTY_ARRAY;
    for (JSExpression expression : extendsExpressions) {
      String extendsExpressionText = expression.getText();
      if (ReactUtil.REACT_COMPONENT_NAMES.contains(extendsExpressionText)) {
        String imported = importNamedElementIfNeeded(extendsExpressionText, context, "react");
        if (!StringUtil.equals(extendsExpressionText, imported)) {
          JSReferenceExpression replacement = JSChangeUtil.createExpressionPsiWithContext(imported,
                                                                                          expression, JSReferenceExpression.class);
          if (replacement != null) {
            expression.replace(replacement);
          }
        }
      }
    }
  }

  /**
   * @param elementName        - global element name
   * @param targetModuleName   - global module name
   * @return local element name bound to module named package
   */
  protected static @NotNull String importNamedElementIfNeeded(@NotNull String elementName,
                                                             @NotNull PsiElement context,
                                                             @NotNull String targetModuleName) {
    PsiElement module = ObjectUtils.coalesce(
      ES6PsiUtil.findExternalModule(context),
      PsiTreeUtil.getParentOfType(context, JSFile.class, JSEmbeddedContent.class));
    if (module == null) return elementName;
    for (ES6ImportDeclaration declaration : getImportDeclarationsByModuleName(module, targetModuleName)) {
      for (ES6ImportSpecifier specifier : declaration.getImportSpecifiers()) {
        if (StringUtil.equals(specifier.getReferenceName(), elementName)) {
          return elementName;
        }
      }
      for (ES6ImportedBinding binding : declaration.getImportedBindings()) {
        return binding.getName() + "." + elementName;
      }
    }
    Collection<PsiElement> targetModules = JSFileReferencesUtil.resolveModuleReference(context.getContainingFile(), targetModuleName);
    if (targetModules.isEmpty()) return elementName;
    ES6ImportPsiUtil.CreateImportExportInfo info =
      new ES6ImportPsiUtil.CreateImportExportInfo(elementName, null, ES6ImportPsiUtil.ImportExportType.SPECIFIER);
    ES6ImportPsiUtil.insertJSImport(context, info, targetModules.iterator().next());
    return elementName;
  }

  /**
   * Import module as namespace if it was not imported before
   *
   * @param moduleName  - global module name
   * @param defaultName - namespace name if module was imported
   * @return name defined for module or null if global module was not found
   */
  private static @Nullable String importModuleAsNamespace(@NotNull PsiElement context,
                                                          @NotNull String moduleName,
                                                          @NotNull String defaultName) {
    PsiElement module = ObjectUtils.coalesce(
      ES6PsiUtil.findExternalModule(context),
      PsiTreeUtil.getParentOfType(context, JSFile.class, JSEmbeddedContent.class));
    if (module == null) return null;
    for (ES6ImportDeclaration element : getImportDeclarationsByModuleName(module, moduleName)) {
      if (element.getImportedBindings().length > 0) {
        return element.getImportedBindings()[0].getDeclaredName();
      }
    }
    Collection<PsiElement> targetModules = JSFileReferencesUtil.resolveModuleReference(context.getContainingFile(), moduleName);
    if (targetModules.isEmpty()) return null;
    ES6ImportPsiUtil.CreateImportExportInfo importExportInfo =
      new ES6ImportPsiUtil.CreateImportExportInfo(defaultName, null, ES6ImportPsiUtil.ImportExportType.IMPORT_BINDING_ALL, ES6ImportExportDeclaration.ImportExportPrefixKind.IMPORT);
    ES6ImportPsiUtil.insertJSImport(context, importExportInfo, targetModules.iterator().next());
    return defaultName;
  }

  /**
   * Typed dialects pick the .tsx templates and others the .jsx ones. Any type other than Class,
   * including null, selects the function template.
   */
  public static @NotNull String getCodeTemplateName(ComponentType type, boolean useTypescript) {
    if (type == ComponentType.Class && useTypescript) {
      return "Typed React Class Component.tsx";
    }
    else if (type == ComponentType.Function && useTypescript) {
      return "Typed React Function Component.tsx";
    }
    else {
      return type == ComponentType.Class
             ? "React Class Component.jsx"
             : "React Function Component.jsx";
    }
  }

  /**
   * Compares the unquoted from clause text exactly, so "react" does not match a path such as
   * "react/index" or a relative import. Only stubbed import declarations directly under context
   * are considered.
   */
  protected static @NotNull List<ES6ImportDeclaration> getImportDeclarationsByModuleName(@Nullable PsiElement context,
                                                                                         @NotNull String moduleName) {
    ArrayList<ES6ImportDeclaration> results = new ArrayList<>();
    PsiElement[] declarations = JSResolveUtil.getStubbedChildren(context, ES6ImportPsiUtil.ES6_IMPORT_DECLARATION);
    for (PsiElement element : declarations) {
      if (element instanceof ES6ImportDeclaration
          && moduleName.equals(ES6ImportPsiUtil.getUnquotedFromClauseText((ES6ImportExportDeclaration)element))) {
        results.add((ES6ImportDeclaration)element);
      }
    }
    return results;
  }


  /**
   * Shows the message as an editor hint with the refactoring title and this refactoring's help
   * topic.
   */
  protected void error(Project project, Editor editor, @NlsContexts.DialogMessage String message) {
    CommonRefactoringUtil.showErrorHint(project, editor, message, getRefactoringTitle(), HELP_ID);
  }

  /**
   * Falls back to Class when nothing was stored or the stored text is not a constant name of
   * ComponentType.
   */
  public static ComponentType getLastComponentType() {
    String strValue = PropertiesComponent.getInstance().getValue(COMPONENT_TYPE_PROPERTY_KEY);
    if (strValue == null) return ComponentType.Class;
    return StringUtil.parseEnum(strValue, ComponentType.Class, ComponentType.class);
  }

  /**
   * Stores the enum constant name, which parseEnum in getLastComponentType reads back; renaming a
   * constant makes stored values fall back to Class.
   */
  public static void setLastComponentType(ComponentType componentType) {
    PropertiesComponent.getInstance().setValue(COMPONENT_TYPE_PROPERTY_KEY, componentType.toString());
  }

  protected abstract @NlsContexts.DialogTitle String getRefactoringTitle();

  /**
   * A value the extracted component receives as a prop. value holds the source text to pass at the
   * usage site, and a null type leaves the prop out of generated prop type declarations.
   */
  public static class Prop {
    public final @NotNull String name;
    public final @Nullable String value;
    public final @Nullable JSType type;

    public Prop(@NotNull String name, @Nullable JSType type, @Nullable String value) {
      this.name = name;
      this.type = type;
      this.value = value;
    }
  }

  /**
   * What to generate: the component name, the props it takes and its kind, all fixed once invoke
   * has gathered them.
   */
  protected static class ComponentToExtract {
    final String name;
    final @NotNull Collection<Prop> props;
    final ComponentType componentType;

    ComponentToExtract(@NotNull String name, @NotNull Collection<Prop> props, @NotNull ComponentType componentType) {
      this.name = name;
      this.props = props;
      this.componentType = componentType;
    }
  }

  /**
   * The user's choices from getUserSettings. The two-argument form means the component is inserted
   * in the current file, and targetFilePath is only meaningful when extractToSeparateFile is set.
   */
  protected static class ExtractSettings {
    final @NotNull String name;
    final @NotNull ComponentType componentType;
    final boolean extractToSeparateFile;
    final @Nullable String targetFilePath;

    ExtractSettings(@NotNull String name, @NotNull ComponentType componentType) {
      this(name, componentType, false, null);
    }

    ExtractSettings(@NotNull String name,
                    @NotNull ComponentType componentType,
                    boolean extractToSeparateFile,
                    @Nullable String targetFilePath) {
      this.name = name;
      this.componentType = componentType;
      this.extractToSeparateFile = extractToSeparateFile;
      this.targetFilePath = targetFilePath;
    }
  }

  /**
   * The two component kinds offered to the user. Each has a localized label for the radio buttons,
   * and the constant names are what gets persisted.
   */
  public enum ComponentType {
    Class(ReactBundle.message("react.class.component.type.class")),
    Function(ReactBundle.message("react.class.component.type.function"));

    private final @NlsSafe String description;

    ComponentType(String description) {
      this.description = description;
    }

    @NlsContexts.RadioButton
    @NotNull String getDescription() {
      return description;
    }
  }
}
