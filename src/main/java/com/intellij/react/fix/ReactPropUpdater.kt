/*
 * Adds a new property to a React component's props type and, when it can, to the component's
 * destructured props parameter. updateProps starts a coroutine that builds the property from the
 * factory and finds the component's parameter list by walking through functions, call arguments,
 * variable initializers and resolved references. Inside a write command it then runs the optional
 * pre-processor and doAddProp. doAddProp inserts a props type that is not yet in a file, patches
 * an `any` generic argument, rebuilds the parameter object and the type with the new entry,
 * reformats, and queues imports. The builder methods must be called before updateProps, because
 * the coroutine reads their fields later.
 */
package com.intellij.react.fix

import com.intellij.lang.ecmascript6.psi.impl.applyUnambiguousImportsAsync
import com.intellij.lang.javascript.evaluation.JSTypeEvaluationLocationProvider
import com.intellij.lang.javascript.frameworks.react.ReactUtil
import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSDestructuringObject
import com.intellij.lang.javascript.psi.JSDestructuringParameter
import com.intellij.lang.javascript.psi.JSElement
import com.intellij.lang.javascript.psi.JSFile
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.JSNamedElement
import com.intellij.lang.javascript.psi.JSParameterList
import com.intellij.lang.javascript.psi.JSProperty
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.JSVariable
import com.intellij.lang.javascript.psi.isAny
import com.intellij.lang.javascript.psi.ecma6.JSTypedEntity
import com.intellij.lang.javascript.psi.ecma6.TypeScriptObjectType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeArgumentsListOwner
import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.lang.javascript.psi.impl.JSChangeUtil
import com.intellij.lang.javascript.psi.impl.JSPsiElementFactory
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAndEdtWriteAction
import com.intellij.openapi.command.writeCommandAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.createSmartPointer
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.parentOfTypes
import com.intellij.psi.util.parents
import com.intellij.react.ReactBundle
import com.intellij.util.asSafely

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Utility class for adding properties to React component and its props type.
 *
 * If the component has a parameter list, the added property will be inserted there.
 * The props type is extended with the added property.
 */
internal class ReactPropUpdater private constructor(
  private val myComponentSource: PsiElement,
  private var myPropsTypeObject: JSTypedEntity,
  defaultPropsObjectName: String,
  private val myPropertyFactory: () -> JSProperty,
) {

  companion object {

    fun create(
      componentSource: PsiElement,
      propsTypeObject: JSTypedEntity,
      defaultPropsObjectName: String,
      propertyFactory: () -> JSProperty,
    ): ReactPropUpdater =
      ReactPropUpdater(componentSource, propsTypeObject, defaultPropsObjectName, propertyFactory)
  }

  private val project: Project = myComponentSource.project
  /**
   * Name used for the props type in a generated typed parameter and in a replaced generic
   * argument, fixed once in the init block.
   */
  private val propsObjectName: String

  /**
   * Both are filled by findPropsParameterObject and stay null when no parameter list is found, in
   * which case doAddProp leaves the parameters alone.
   */
  private var myParameterList: JSParameterList? = null
  private var myPropsParameterObject: JSElement? = null
  /**
   * Assigned at the start of the action in updateProps, and read by findPropsParameterObject and
   * doAddProp after that.
   */
  private lateinit var myProperty: JSProperty
  private var myParameterPreProcessor: ((JSParameterList?) -> Unit)? = null
  /**
   * Invoked on the EDT only when doAddProp returns a non-null element.
   */
  internal var myCallback: ((PsiElement) -> Unit)? = null

  init {
    // props may be a JS type in a JS file or anonymous TS type alias (direct or in generic argument)
    // in that case, fall back to defaultPropsObjectName obtained from props location
    val props = myPropsTypeObject.parentOfTypes(JSNamedElement::class)
    propsObjectName = props?.name ?: defaultPropsObjectName
  }

  /**
   * Returns this so the call can be chained with create and withResultCallback.
   */
  fun withParameterPreProcessor(preProcessor: (JSParameterList?) -> Unit): ReactPropUpdater {
    myParameterPreProcessor = preProcessor
    return this
  }

  fun withResultCallback(callback: (PsiElement) -> Unit): ReactPropUpdater {
    myCallback = callback
    return this
  }

  fun updateProps() {
    ReactFixCoroutineContext.get(project).launch {
      val result = readAndEdtWriteAction {
        // The factory runs inside the action, so it may build PSI that needs read access.
        myProperty = myPropertyFactory()
        // to decide where to insert the new property, find parameter list of the component
        findPropsParameterObject()
        writeCommandAction(project, ReactBundle.message("react.inspection.unresolved.prop.action.name")) {
          myParameterPreProcessor?.invoke(myParameterList)
          doAddProp()
        }
      }
      withContext(Dispatchers.EDT) {
        // A null result from doAddProp returns from the block early, so the callback is skipped.
        myCallback?.invoke(result ?: return@withContext)
      }
    }
  }

  private fun findPropsParameterObject() {
    // Find element that has parameters
    val source = myComponentSource.asSafely<JSFunction>() ?: JSPsiImplUtils.getInitializer(myComponentSource.node)
    // if there are no parameters, add props parameter anyway
    val parameterList = findParameterList(source) ?: return
    // Stored even when no parameter object is chosen below, so the pre-processor still receives
    // the list.
    myParameterList = parameterList
    val oldParameters = parameterList.parameters
    // Existing parameters give the object pattern of the first destructuring parameter, or null if
    // there is none. Without parameters a new one is created, left untyped when the props type
    // lies inside the component. For a property `title` and props `ButtonProps`, the typed form is
    // `{ title }: ButtonProps`.
    val parameterObject =
      if (oldParameters.isNotEmpty()) {
        oldParameters
          .firstOrNull { it is JSDestructuringParameter }
          ?.let { PsiTreeUtil.getChildrenOfTypeAsList(it, JSDestructuringObject::class.java).firstOrNull() }
      }
      else if (PsiTreeUtil.isAncestor(myComponentSource, myPropsTypeObject, true)) {
        JSChangeUtil.createParameter("{ ${myProperty.name} }", parameterList) as JSElement
      }
      else {
        JSChangeUtil.createParameter("{ ${myProperty.name} }: $propsObjectName", parameterList) as JSElement
      }
    myPropsParameterObject = parameterObject
  }

  /**
   * Recursively expands component source to locate first matching parameter list
   * If component source is already the parameters list source, return that parameter list
   */
  private fun findParameterList(
    source: PsiElement?,
    wasVisited: MutableSet<PsiElement> = LinkedHashSet(),
  ): JSParameterList? =
    when (source) {
      // Function with parameter list
      is JSFunction -> source.parameterList

      // HOC wrapping, traverse the arguments to get to inner function to update
      is JSCallExpression -> {
        // The first argument that leads to a parameter list wins, so in `memo(forwardRef(fn))` the
        // search reaches the inner function. The shared wasVisited set stops cycles among
        // references and initializers from recursing forever.
        source.arguments.firstNotNullOfOrNull { argument ->
          if (wasVisited.add(argument)) {
            findParameterList(argument, wasVisited)
          }
          else null
        }
      }

      // Traverse to initializer when this source is a variable
      is JSVariable -> source.initializer?.let {
        if (wasVisited.add(it)) {
          findParameterList(it, wasVisited)
        }
        else null
      }

      // When this is a reference, traverse to the referenced variable
      is JSReferenceExpression -> source.resolve()?.let {
        if (wasVisited.add(it)) {
          findParameterList(it, wasVisited)
        }
        else null
      }

      else -> null
    }

  private fun doAddProp(): PsiElement? {
    //---- if props type is not in a file yet, insert it before the top-level component declaration --------
    val toReformat = mutableListOf<TextRange>()
    // A props type that is not physical has only been built in memory, so it is placed before the
    // top-level ancestor of the component, which may be the component itself.
    if (!myPropsTypeObject.isPhysical) {
      val anchor = myComponentSource.parents(true).firstOrNull { it.parent is JSFile } ?: return null
      // Failing to insert the type aborts the whole edit with null.
      myPropsTypeObject = JSChangeUtil.doAddBefore(anchor.containingFile, myPropsTypeObject, anchor)?.lastChild as? JSTypedEntity
                          ?: return null
      // update props argument of React component
      getReactComponentTypeWithGenericAnyType(myComponentSource)?.let { replaceGenericArgument(it, propsObjectName) }
    }

    //---- update props parameter object -----------------------------------
    val propsParameterObject = myPropsParameterObject
    val params = myParameterList
    val name = myProperty.name.orEmpty()
    // An empty list gets the whole new parameter after its first child. Otherwise only the bare
    // name is added to the existing destructuring object, while the type below gets the full
    // property text.
    if (params != null && propsParameterObject != null) {
      val parameters = params.parameters
      if (parameters.isEmpty()) {
        params.addAfter(propsParameterObject, params.firstChild)
      }
      else {
        addPropertyToObjectType(name, propsParameterObject)
      }
    }

    //---- append the new property to props type -----------------------------------
    val result = addPropertyToObjectType(myProperty.text, myPropsTypeObject as JSElement)
    // Reformatting and import insertion can invalidate result, so a smart pointer is kept to find
    // it again.
    val resultSP = result.createSmartPointer()
    // The grandparent of the new property is reformatted, which covers the surrounding type.
    toReformat.add(result.parent.parent.textRange)
    CodeStyleManager.getInstance(project).reformatText(result.containingFile, toReformat, false)
    applyUnambiguousImportsAsync(project, result.textRange, result.containingFile.fileDocument, null)
    // When the pointer has lost its element, the parent of the element at the start of its
    // remembered range is returned instead.
    return resultSP.element ?: resultSP.psiRange?.let { resultSP.containingFile?.findElementAt(it.startOffset)?.parent }
  }

  /**
   * Rebuilds the whole object from text rather than inserting a node. Child texts `a: string` with
   * added `b: number` give `{ a: string, b: number }`. If any whitespace child holds a newline, a
   * newline follows each comma.
   */
  private fun addPropertyToObjectType(propertyText: String, propsObject: JSElement): PsiElement {
    val newLineSeparated =
      PsiTreeUtil.getChildrenOfTypeAsList(propsObject, PsiWhiteSpace::class.java).any { it.text.contains("\n") }
    val separator = ", " + (if (newLineSeparated) "\n" else "")
    val textToReplace = propsObject.children.map { it.text }.toMutableList().apply {
      add(propertyText)
    }.joinToString(separator, "{ ", " }")
    // Object types are reparsed as TypeScript types. Anything else is reparsed as a JS expression.
    val newObj =
      if (propsObject is TypeScriptObjectType)
        JSPsiElementFactory.createTypeScriptType(textToReplace, propsObject)
      else
        JSPsiElementFactory.createJSExpression(textToReplace, propsObject)
    // The element put in place of the old object is returned.
    return propsObject.replace(newObj)
  }

  /**
   * For a variable, returns its first child that owns type arguments. For a class, returns the
   * first extends entry starting with `React.` or named in ReactUtil.REACT_COMPONENT_NAMES. In
   * both cases the result is null unless its first type argument is `any`. Types are evaluated at
   * the component's location.
   */
  private fun getReactComponentTypeWithGenericAnyType(componentSource: PsiElement): TypeScriptTypeArgumentsListOwner? {
    return JSTypeEvaluationLocationProvider.withTypeEvaluationLocation(componentSource) {
      when (componentSource) {
        is JSVariable -> componentSource.children
          .filterIsInstance<TypeScriptTypeArgumentsListOwner>()
          .firstOrNull()?.takeIf { it.typeArgumentList?.typeArguments?.firstOrNull()?.let(::isAny) ?: false }

        is JSClass -> componentSource
          .extendsList
          ?.members
          ?.firstOrNull {
            it.referenceText?.let { referenceName ->
              referenceName.startsWith("React.") || referenceName in ReactUtil.REACT_COMPONENT_NAMES
            } ?: false
          }
          ?.takeIf { it.typeArguments?.firstOrNull()?.let(::isAny) ?: false }

        else -> null
      }
    }
  }

  /**
   * Returns null when there are not more than position arguments. Otherwise `React.FC<any>` with
   * `ButtonProps` becomes `React.FC<ButtonProps>`.
   */
  private fun replaceGenericArgument(
    argumentsOwner: TypeScriptTypeArgumentsListOwner,
    propsName: String,
    position: Int = 0,
  ): PsiElement? {
    return argumentsOwner.typeArgumentList?.typeArguments
      ?.takeIf { it.size > position }
      ?.get(position)
      ?.replace(JSPsiElementFactory.createTypeScriptType(propsName, argumentsOwner))
  }
}
