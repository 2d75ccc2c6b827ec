/*
 * Turns an unresolved reference inside a React component into a `useState` declaration in that
 * component. On invoke, a coroutine first reads the PSI to find the containing component and build
 * the declaration. It then inserts the declaration in a write command, reformats the inserted
 * range, adds unambiguous imports, and navigates to the result on the EDT. The declaration goes
 * after the last hook at the top of the component's block body; a component with only an
 * expression body first gets a block with a return statement. In TSX files the `useState` call
 * also gets a type argument.
 */
package com.intellij.react.fix

import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.codeInspection.LocalQuickFixOnPsiElement
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.lang.ecmascript6.psi.impl.applyUnambiguousImportsAsync
import com.intellij.lang.javascript.JSLanguageDialect
import com.intellij.lang.javascript.psi.JSBlockStatement
import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSExpressionStatement
import com.intellij.lang.javascript.psi.JSParenthesizedExpression
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.JSReturnStatement
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.JSVarStatement
import com.intellij.lang.javascript.psi.impl.JSChangeUtil
import com.intellij.lang.javascript.psi.impl.JSPsiElementFactory
import com.intellij.lang.javascript.psi.types.JSTypeComparingContextService
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAndEdtWriteAction
import com.intellij.openapi.command.writeCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.util.PsiEditorUtil
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.react.ReactBundle
import com.intellij.react.ReactComponentContentUtil
import com.intellij.refactoring.util.CommonRefactoringUtil
import com.intellij.util.ProcessingContext
import com.intellij.util.PsiNavigateUtil
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * [LocalQuickFixOnPsiElement] that declares an unresolved reference as a `useState` state of the component.
 * @param unresolvedRef [JSReferenceExpression] that is a reference to props or state and can't be resolved
 * @param componentName name of the component which state will be extended. Used for a description of quick fix.
 */
class ReactUnresolvedReferenceToStateFix(unresolvedRef: JSReferenceExpression, private val myComponentName: String) :
  LocalQuickFixOnPsiElement(unresolvedRef) {

  /**
   * Captured at construction so the fix text can name the state without reading the PSI again.
   */
  private var myRefName = unresolvedRef.text

  override fun getFamilyName(): String {
    return ReactBundle.message("react.inspection.unresolved.ref.to.state.fix.family.name")
  }

  override fun getText(): String {
    return ReactBundle.message("react.inspection.unresolved.ref.to.state.fix.text", myRefName, myComponentName)
  }

  /**
   * No preview diff is produced, because the change is applied later in a launched coroutine and
   * needs an editor.
   */
  override fun generatePreview(project: Project, previewDescriptor: ProblemDescriptor): IntentionPreviewInfo {
    return IntentionPreviewInfo.EMPTY
  }

  override fun invoke(project: Project, psiFile: PsiFile, startElement: PsiElement, endElement: PsiElement) {
    val unresolvedRef = startElement as JSReferenceExpression
    // Without an open editor the fix does nothing, since the error hint, import application and
    // navigation all use it.
    val editor = PsiEditorUtil.findEditor(startElement) ?: return

    ReactFixCoroutineContext[project].launch {
      // The lambda reads the PSI and returns either `value(null)` or the write command's result,
      // which is the inserted statement that gets navigated to afterwards.
      val psi = readAndEdtWriteAction {
        val component = ReactComponentContentUtil.getContainingComponent(unresolvedRef)
        val useStatePsi = createUseStatePsi(unresolvedRef)
        if (component == null || useStatePsi == null) {
          showError(project, editor, ReactBundle.message(
            "react.inspection.unresolved.prop.validation.message.component.source.not.found"))
          // Leaves the PSI untouched once the error hint is shown.
          return@readAndEdtWriteAction value<PsiElement?>(null)
        }

        val block = if (unresolvedRef is PsiFile)
          null
        else {
          // Walks every ancestor up to the file and keeps a block only if its parent is the
          // component itself. For a reference inside an `if` block, that block is skipped and the
          // component's function body is chosen.
          var currentElement = unresolvedRef.parent
          var result: JSBlockStatement? = null
          // Only the component's own body counts, so the state is placed at its top level rather than
          // in a nested block, a callback or an outer function.
          while (currentElement != null) {
            if (currentElement is JSBlockStatement && currentElement.parent == component) {
              result = currentElement
            }
            else if (currentElement is PsiFile) {
              break
            }
            currentElement = currentElement.parent
          }
          result
        }

        writeCommandAction(project, ReactBundle.message("react.inspection.unresolved.prop.action.name")) {
          val rangesToReformat = ArrayList<TextRange>()
          // A null block means the component has an expression body, such as `() => <div/>`.
          val res = if (block == null) {
            // No block body: wrap the component's content into a block with a return statement
            val returnStatement = addReturnStatement(component) ?: return@writeCommandAction null
            returnStatement.run {
              // The whole new body is queued for reformatting because it was built from template
              // text.
              rangesToReformat.add(textRange)
              // Anchoring on the opening brace makes the state the first statement of the new
              // body.
              JSChangeUtil.doAddAfter(returnStatement, useStatePsi, returnStatement.firstChild)
            }
          }
          else {
            JSChangeUtil.doAddAfter(block, useStatePsi, findHookAnchor(block))
          }
          // Commits the pending PSI changes to the document so reformatting and import application
          // work on current text.
          PsiDocumentManager.getInstance(project).doPostponedOperationsAndUnblockDocument(res.containingFile.fileDocument)
          rangesToReformat.add(res.textRange)
          CodeStyleManager.getInstance(project).reformatText(res.containingFile, rangesToReformat, false)
          applyUnambiguousImportsAsync(project, res.textRange, editor.document, editor)
          res
        }
      }
      withContext(Dispatchers.EDT) {
        PsiNavigateUtil.navigate(psi)
      }
    }
  }

  /**
   * Picks the last non-return statement that is either a hook call or a variable statement whose
   * first initializer is a hook call. For `const [a, setA] = useState(); useEffect(f); return x`,
   * the anchor is the `useEffect` statement. If no hook is found, the opening brace is used.
   */
  private fun findHookAnchor(blockStatement: JSBlockStatement): PsiElement {
    val lastHook = blockStatement.statementListItems.filterNot { it is JSReturnStatement }.lastOrNull {
      val hook = ((it as? JSExpressionStatement)?.expression as? JSCallExpression) ?: (it as? JSVarStatement)?.declarations?.firstOrNull()?.initializerOrStub as? JSCallExpression;
      if (hook == null) {
        return@lastOrNull false
      }
      with(ReactComponentContentUtil) { hook.isHookCall() }
    }
    return lastHook ?: blockStatement.firstChild
  }

  private fun createUseStatePsi(ref: JSReferenceExpression): PsiElement? {
    val language = ref.language
    var typeText: String? = null
    if (language is JSLanguageDialect && language.optionHolder.isTSX) {
      val type = ReactComponentContentUtil.findStateOrPropType(ref)
      // A missing type becomes `unknown`, which leads to `useState<unknown | undefined>()`.
      var baseTypeText = type?.getTypeText(JSType.TypeTextFormat.CODE) ?: "unknown"

      val context = ProcessingContext()
      // With null checks on, `undefined` is assignable only to types that actually admit it. So
      // `number` becomes `number | undefined`, while `string | undefined` stays unchanged,
      // matching the initial undefined of `useState()` called without an argument.
      context.put(JSTypeComparingContextService.NULL_CHECKS, true)
      context.put(JSTypeComparingContextService.LOCATION, ref)

      val isNullable = (type != null && type.isDirectlyAssignableType(JS_UNDEFINED_TYPE, context))
      typeText = if (isNullable) baseTypeText else "$baseTypeText | undefined"
    }
    return JSChangeUtil
      .createStatementFromText(ref.project, getUseStateText(ref.text, typeText), language as JSLanguageDialect, false)
      ?.psi
  }

  /**
   * Builds the statement text. For example, `count` with type `number | undefined` gives `const
   * [count, setCount] = useState<number | undefined>()`, and an empty name gives the setter `set`.
   */
  private fun getUseStateText(stateName: String, typeText: String?): @NlsSafe String {
    val builder = StringBuilder()

    val titledStateName = if (stateName.isEmpty()) stateName else {
      // `Locale.ROOT` keeps the case mapping independent of the user's locale, and a first
      // character that is already upper case is kept as is.
      val firstChar = if (stateName[0].isLowerCase()) stateName[0].titlecase(Locale.ROOT) else stateName[0].toString()
      "$firstChar${stateName.substring(1)}"
    }

    val createState = "const [$stateName, set$titledStateName] = useState"
    builder.append(createState)
    if (typeText != null) {
      builder.append("<$typeText>")
    }
    builder.append("()")
    return builder.toString()
  }

  /**
   * Builds a throwaway `function foo() {return()}` and copies the component's last child, its
   * expression body, into the parentheses. It then swaps that body for the template's block, so
   * `() => <div/>` becomes `() => {return(<div/>)}`. The content must be copied into the template
   * before it is replaced in the component.
   */
  private fun addReturnStatement(component: PsiElement): PsiElement? {
    val tmpFunction = JSPsiElementFactory.createJSExpression("function foo() {return()}", component)
    val parentheses = PsiTreeUtil.findChildOfType(tmpFunction, JSParenthesizedExpression::class.java)
                      ?: return null
    val componentContent = component.lastChild
    parentheses.replace(componentContent)
    return componentContent.replace(tmpFunction.lastChild)
  }

  /**
   * Shows the message as an editor hint with an empty title and no help id.
   */
  private fun showError(project: Project, editor: Editor, @NlsSafe errorText: String) {
    CommonRefactoringUtil.showErrorHint(project, editor, errorText, "", null)
  }


}
