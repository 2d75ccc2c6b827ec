package com.intellij.react.free

import com.intellij.lang.javascript.frameworks.react.ReactUtil
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.util.ThreeState

object ReactFilterProvider {

  fun isReactClassComponent(jsClass: JSClass): Boolean = isAcceptableClassComponent(jsClass) == ThreeState.YES

  /**
   * YES for a class extending a React component base, NO for a class without an extends clause, UNSURE for one whose
   * base is something else, which may still be a component through a base of its own.
   */
  fun isAcceptableClassComponent(jsClass: JSClass): ThreeState {
    val members = jsClass.extendsList?.members
    if (members.isNullOrEmpty()) return ThreeState.NO
    // Same rule as ReactPropUpdater: a reference that starts with "React." or is one of the known component names.
    val extendsComponent = members.any { member ->
      member.referenceText?.let { it.startsWith("React.") || it in ReactUtil.REACT_COMPONENT_NAMES } ?: false
    }
    return if (extendsComponent) ThreeState.YES else ThreeState.UNSURE
  }

  /** A component takes props and, at most, a ref or a context; generators, accessors and constructors never are one. */
  fun isFunctionComponentBySignature(function: JSFunction): Boolean =
    (function.parameterList?.parameters?.size ?: 0) <= 2 &&
    !function.isGenerator && !function.isGetProperty && !function.isSetProperty && !function.isConstructor
}
