/*
 * Analyses React code in the PSI tree: it spots hook calls, recognises function and class
 * components, infers the type expected where a reference sits in JSX, and finds or creates the
 * TypeScript props type of a component. Props lookup starts in
 * findOrCreateWritablePropsTypeObject, which calls findPropsTypedEntities. That method walks
 * classes, variables, functions and references. It hands type annotations to
 * findPropsByTypeElement, which expands aliases and interfaces from writable project files down to
 * object types. The only shared state is the result list passed down each recursion; when it ends
 * empty, a new empty interface is built.
 */
package com.intellij.react

import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment
import com.intellij.lang.javascript.frameworks.jsx.JSXAttributeDescriptor
import com.intellij.lang.javascript.frameworks.jsx.references.JSXResolveUtil
import com.intellij.lang.javascript.psi.JSBinaryExpression
import com.intellij.lang.javascript.psi.JSBlockStatement
import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSConditionOwner
import com.intellij.lang.javascript.psi.JSConditionalExpression
import com.intellij.lang.javascript.psi.JSEmbeddedContent
import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.JSExpressionStatement
import com.intellij.lang.javascript.psi.JSFile
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.JSNamedElement
import com.intellij.lang.javascript.psi.JSPrefixExpression
import com.intellij.lang.javascript.psi.JSPsiElementBase
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.JSVarStatement
import com.intellij.lang.javascript.psi.JSVariable
import com.intellij.lang.javascript.psi.JSXmlLiteralExpression
import com.intellij.lang.javascript.psi.ecma6.JSTypedEntity
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface
import com.intellij.lang.javascript.psi.ecma6.TypeScriptObjectType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptSingleType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeAlias
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeArgumentList
import com.intellij.lang.javascript.psi.ecma6.TypeScriptUnionOrIntersectionType
import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.lang.javascript.psi.impl.JSPsiElementFactory
import com.intellij.lang.javascript.psi.types.JSCompositeTypeFactory
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory
import com.intellij.lang.javascript.psi.types.JSTypeSource
import com.intellij.lang.javascript.psi.types.JSUnionOrIntersectionType
import com.intellij.lang.javascript.psi.util.JSUtils
import com.intellij.psi.PsiElement
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.contextOfType
import com.intellij.psi.util.contexts
import com.intellij.psi.xml.XmlAttribute
import com.intellij.psi.xml.XmlTag
import com.intellij.react.free.ReactFilterProvider
import com.intellij.util.ThreeState

object ReactComponentContentUtil {

  // A hook's name is "use" followed by a capital letter or a digit, as in useState or useMyThing.
  private val hookNameRegexp = Regex("use[A-Z0-9].*")

  /**
   * True only for a call through a plain reference. A call whose parent is a variable and whose
   * name is exactly "use" passes at once. Any other call is rejected if an enclosing element is an
   * XmlTag, a condition owner or a binary expression. It also needs a block ancestor and a name of
   * the hook form. Example: `const [a] = useState(0)` in a function body passes, while `ok &&
   * useFoo()` fails on the binary expression.
   */
  fun PsiElement.isHookCall(): Boolean {
    if (this !is JSCallExpression) return false
    val expression = stubSafeMethodExpression as? JSReferenceExpression ?: return false
    val referenceName = expression.referenceName ?: return false

    val isCallForVariableAsAlias = context is JSVariable && referenceName == "use"
    if (isCallForVariableAsAlias) return true

    var hasBlockParent = false
    // contexts(false) starts at the parent, so the call itself is never tested against the
    // rejected kinds.
    for (element in contexts(false)) {
      if (element is XmlTag || element is JSConditionOwner || element is JSBinaryExpression) {
        return false
      }
      if (element is JSBlockStatement) {
        hasBlockParent = true
      }
    }

    if (!hasBlockParent) return false
    return hookNameRegexp.matches(referenceName)
  }

  /**
   * Joins every direct reference child and type argument list in source order, ignoring the
   * argument list. For example, `useState<number>(0)` gives "useState<number>". A reference
   * without a name adds nothing. An expression statement is unwrapped through its first child, and
   * any other element yields null.
   */
  fun getHookName(psiElement: PsiElement): String? =
    if (psiElement is JSCallExpression) {
      buildString {
        for (child in psiElement.children) {
          if (child is JSReferenceExpression) {
            val referenceName: String = child.referenceName ?: ""
            append(referenceName)
          }
          else if (child is TypeScriptTypeArgumentList) {
            append(child.text)
          }
        }
      }
    }
    else if (psiElement is JSExpressionStatement) {
      getHookName(psiElement.firstChild)
    }
    else null


  /**
   * Searches descendants only, so a JSX literal anywhere inside, including inside call arguments,
   * counts.
   */
  fun PsiElement.hasJsxContent(): Boolean = PsiTreeUtil.findChildOfType(this, JSXmlLiteralExpression::class.java) != null

  @JvmStatic
  fun getContainingComponent(sourceExpression: JSExpression?): JSPsiElementBase? {
    return PsiTreeUtil.findFirstParent(sourceExpression) { parent ->
      when (parent) {
        is JSClass -> ReactFilterProvider.isAcceptableClassComponent(parent) == ThreeState.YES
        is JSFunction -> ReactFilterProvider.isFunctionComponentBySignature(parent) && JSXResolveUtil.isComponentName(parent.name)
        else -> false
      }
    } as JSPsiElementBase?
  }

  fun PsiElement.isReactComponent(): Boolean = isFunctionComponent(this) || isClassComponent(this)

  /**
   * Returns the props type with the most children. With none found, it builds an empty interface
   * named defaultPropsObjectName through the element factory, in the context of componentSource.
   */
  fun findOrCreateWritablePropsTypeObject(componentSource: PsiElement, defaultPropsObjectName: String): JSTypedEntity {
    return findPropsTypedEntities(listOf(componentSource)) ?: createDefaultPropsObject(defaultPropsObjectName, componentSource)
  }

  /**
   * Infers the type expected at ref from where it sits. In a JSX attribute it takes the attribute
   * descriptor's value type. As an operand of a binary or conditional expression it is boolean,
   * and placed directly in embedded content such as `{name}` it is string. Anything else gives
   * null.
   */
  fun findStateOrPropType(ref: JSReferenceExpression): JSType? {
    val attribute: XmlAttribute? = ref.contextOfType(XmlAttribute::class)
    // A prefix wrapper such as `!flag` is skipped, so the position is judged by the element above
    // it.
    val prefixExpression = ref.parent as? JSPrefixExpression
    val parent = prefixExpression?.parent ?: ref.parent

    val type: JSType? = when {
      attribute != null -> (attribute.descriptor as? JSXAttributeDescriptor)?.valueType
      parent is JSBinaryExpression || parent is JSConditionalExpression -> JSNamedTypeFactory.createBooleanPrimitiveType(JSTypeSource.EMPTY_TS)
      parent is JSEmbeddedContent -> JSNamedTypeFactory.createStringPrimitiveType(JSTypeSource.EMPTY_TS)
      else -> null
    }

    return substituteBooleanishIfNeed(type)
  }

  /**
   * Replaces the Booleanish alias with its substituted type. In a union, the substituted
   * Booleanish goes first and the other members keep their order. For example, `Booleanish |
   * undefined` becomes a new union of the substitution and undefined. Every other type is returned
   * unchanged.
   */
  private fun substituteBooleanishIfNeed(type: JSType?): JSType? {
    if (type?.typeText == "Booleanish") {
      return type.substitute()
    }
    if (type is JSUnionOrIntersectionType) {
      val booleanishType = type.types.firstOrNull { it.typeText == "Booleanish" }
      if (booleanishType != null) {
        val resultTypes = mutableListOf(booleanishType.substitute())
        resultTypes.addAll(type.types.filter { it.typeText != "Booleanish" })
        return JSCompositeTypeFactory.createUnionType(JSTypeSource.EMPTY_TS, resultTypes)
      }
    }
    return type
  }

  private fun createDefaultPropsObject(defaultPropsObjectName: String, componentSource: PsiElement): JSTypedEntity =
    JSPsiElementFactory.createJSClass("interface $defaultPropsObjectName {}", componentSource) as JSTypedEntity

  private fun isClassComponent(psiElement: PsiElement) = psiElement is JSClass && ReactFilterProvider.isReactClassComponent(psiElement)

  /**
   * Accepts a top-level variable whose initializer is a function or a call, such as a wrapper
   * around an arrow function. It also accepts a function declared at file level or as the default
   * export. A name, if present, must pass isComponentName, and an unnamed function is accepted
   * only as a default export. Finally, the initializer must contain JSX.
   */
  private fun isFunctionComponent(psiElement: PsiElement): Boolean {
    val componentName = (psiElement as? JSNamedElement)?.name

    var isFunctionItself: Boolean
    var componentInitializer: PsiElement?
    var insideDefaultExport = false
    when (psiElement) {
      is JSVariable -> {
        val statement = psiElement.parent
        componentInitializer = psiElement.initializerOrStub
        isFunctionItself = statement is JSVarStatement && statement.parent is JSFile &&
                           (componentInitializer is JSFunction || componentInitializer is JSCallExpression)
      }
      is JSFunction -> {
        componentInitializer = psiElement

        val parent = psiElement.parent
        insideDefaultExport = parent is ES6ExportDefaultAssignment
        isFunctionItself = parent is JSFile || insideDefaultExport
      }
      else -> {
        isFunctionItself = false
        componentInitializer = null
      }
    }

    if (!isFunctionItself) return false
    if (componentName != null && !JSXResolveUtil.isComponentName(componentName)) return false
    if (componentName == null && !insideDefaultExport) return false

    return componentInitializer?.hasJsxContent() ?: false
  }

  /**
   * Collects candidate props types into resultEntities, which is shared across the recursion; the
   * return values of nested calls are ignored. A class uses the first type argument of its first
   * extends member, as in `extends Component<Props>`. A variable tries its annotation and, failing
   * that, the arguments of a call initializer, as in `memo(Inner)`. A function tries its first
   * parameter's type and, failing that, its parent.
   */
  private fun findPropsTypedEntities(sources: Collection<PsiElement>,
                                     resultEntities: MutableList<JSTypedEntity> = mutableListOf()): JSTypedEntity? {
    for (source in sources) {
      when (source) {
        is JSClass -> {
          // firstNotNullOfOrNull { it } just picks the first non-null extends member.
          val propTypeArgument = source.extendsList?.members?.firstNotNullOfOrNull { it }?.typeArguments?.firstOrNull()

          if (propTypeArgument is TypeScriptObjectType) {
            resultEntities.add(propTypeArgument)
          }
          else {
            resultEntities.addAll(findPropsByTypeElement(propTypeArgument))
          }
        }
        is JSVariable -> {
          val propsByTypeElement = findPropsByTypeElement(source.typeElement)
          if (propsByTypeElement.isNotEmpty()) {
            resultEntities.addAll(propsByTypeElement)
          }
          else {
            val initializer = JSUtils.unparenthesize(source.initializerOrStub)
            if (initializer is JSCallExpression) {
              findPropsTypedEntities(initializer.arguments.toList(), resultEntities)
            }
          }
        }
        is JSFunction -> {
          val propsParameter = source.parameterList?.parameters?.firstOrNull()
          val propsByTypeElement = findPropsByTypeElement(propsParameter?.typeElement)
          if (propsByTypeElement.isNotEmpty()) {
            resultEntities.addAll(propsByTypeElement)
          }
          else {
            findPropsTypedEntities(listOf(source.parent), resultEntities)
          }
        }
        is JSReferenceExpression -> {
          source.resolve()?.let {
            // A reference resolving to itself would recurse forever, so it is dropped.
            if (it == source) return@let
            findPropsTypedEntities(listOf(it), resultEntities)
          }
        }
      }
    }

    // Picks the candidate with the most child elements; on a tie, the first one collected wins.
    return resultEntities.maxByOrNull { it.children.size }
  }

  /**
   * Gathers the object-literal types reachable from a type element into result and returns that
   * same list. In a single type such as `FC<Props>`, the reference FC is resolved. It is followed
   * only into writable project files, while the type argument list is searched on its own, where
   * Props resolves. An alias continues with its declaration, and an interface with its body. Union
   * and intersection members are each searched, so `A & { x: number }` gives both parts.
   */
  private fun findPropsByTypeElement(element: PsiElement?, result: MutableList<JSTypedEntity> = mutableListOf()): List<JSTypedEntity> {
    when (element) {
      is TypeScriptSingleType -> for (child in element.children) {
        if (child is JSReferenceExpression) {
          child.resolve()?.let { resolved ->
            val acceptable = resolved.takeIf { isAcceptable(it) }
            acceptable?.let {
              val body = when (it) {
                is TypeScriptTypeAlias -> it.typeDeclaration
                is TypeScriptInterface -> it.body
                else -> null
              }
              // Skipping a body equal to the child keeps the recursion from searching the same
              // element again.
              body?.takeIf { it != child }?.let { findPropsByTypeElement(it, result) }
            }
          }
        }
        else {
          findPropsByTypeElement(child, result)
        }
      }

      is TypeScriptUnionOrIntersectionType -> for (type in element.types) {
        findPropsByTypeElement(type, result)
      }

      is TypeScriptTypeArgumentList -> for (type in element.typeArguments) {
        findPropsByTypeElement(type, result)
      }
      is TypeScriptObjectType -> result.add(element)
    }

    return result
  }

  /**
   * Library declarations and read-only files fail this test, so their types are never offered as
   * editable props.
   */
  private fun isAcceptable(element: PsiElement): Boolean {
    val scope = GlobalSearchScope.projectScope(element.project)
    val file = element.containingFile.virtualFile
    return file.isWritable && scope.accept(file)
  }

}
