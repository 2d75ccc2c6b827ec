package com.intellij.react.free

import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.JSFunctionType
import com.intellij.lang.javascript.psi.JSRecordType
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.JSVariable
import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil
import com.intellij.lang.javascript.psi.types.JSTupleType
import com.intellij.lang.javascript.psi.util.JSUtils
import com.intellij.psi.PsiElement

object ReactPropTypesUtil {

  /** The prop-types expression for a type, e.g. `PropTypes.string` under the namespace `PropTypes`. */
  @JvmStatic
  fun toPropType(namespace: String, type: JSType, context: PsiElement): String {
    val typeText = type.typeText
    val propType = when {
      type is JSFunctionType || typeText == "Function" -> "func"
      typeText == "string" || typeText == "number" -> typeText
      typeText == "boolean" -> "bool"
      type is JSTupleType || typeText.endsWith("[]") || typeText.startsWith("Array<") -> "array"
      type is JSRecordType || typeText == "object" || typeText.startsWith("Record<") -> "object"
      typeText.substringAfterLast('.') in REACT_NODE_TYPES -> "node"
      else -> "any"
    }
    return "$namespace.$propType"
  }

  private val REACT_NODE_TYPES = setOf("ReactNode", "ReactElement", "Element")

  /**
   * The props a component takes: the type of a function's first parameter, of a class's first type argument to its
   * base, or of the function a variable holds, directly or inside a wrapping call such as `memo(...)`.
   */
  @JvmStatic
  fun getResultPropsFromPsiElement(element: PsiElement?): JSRecordType? = when (element) {
    is JSFunction -> JSResolveUtil.getTypeOfTypeElement(element.parameterList?.parameters?.firstOrNull()?.typeElement) as? JSRecordType
    is JSClass -> JSResolveUtil.getTypeOfTypeElement(element.extendsList?.members?.firstOrNull()?.typeArguments?.firstOrNull()) as? JSRecordType
    is JSVariable -> when (val initializer = JSUtils.unparenthesize(element.initializerOrStub)) {
      is JSCallExpression -> initializer.arguments.firstNotNullOfOrNull { getResultPropsFromPsiElement(it) }
      else -> getResultPropsFromPsiElement(initializer)
    }
    else -> null
  }
}
