/*
 * Checks ReactFilterProvider's rules for recognizing class and function components, and
 * ReactPropTypesUtil's mapping from types to prop-types expressions. Both run on PSI and types
 * built in memory by helper functions, and the tests compare the results directly.
 */
package com.intellij.react

import com.intellij.lang.javascript.psi.impl.*
import com.intellij.lang.javascript.psi.types.JSFunctionTypeImpl
import com.intellij.lang.javascript.psi.types.JSRecordTypeImpl
import com.intellij.lang.javascript.psi.types.JSTypeImpl
import com.intellij.lang.javascript.psi.types.JSTypeSource
import com.intellij.react.free.ReactFilterProvider
import com.intellij.react.free.ReactPropTypesUtil
import com.intellij.util.ThreeState
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ReactComponentRulesTest {

  @Test
  fun `class and function component rules`() {
    // Both a base prefixed with `React.` and a bare known component name count as extending a
    // component.
    assertEquals(ThreeState.YES, ReactFilterProvider.isAcceptableClassComponent(cls("A", "React.Component", null)))
    assertEquals(ThreeState.YES, ReactFilterProvider.isAcceptableClassComponent(cls("B", "PureComponent", null)))
    // Built without an extends clause, so there are no base members and the answer is NO.
    assertEquals(ThreeState.NO, ReactFilterProvider.isAcceptableClassComponent(JSClassImpl("class ", identifier("C"), " { }")))
    // An unknown base is UNSURE, and isReactClassComponent treats UNSURE as not a component.
    assertEquals(ThreeState.UNSURE, ReactFilterProvider.isAcceptableClassComponent(cls("D", "Base", null)))
    assertFalse(ReactFilterProvider.isReactClassComponent(cls("E", "Base", null)))

    // Two parameters, props and a ref, are the most a component may take; the three-parameter case
    // below fails.
    assertTrue(ReactFilterProvider.isFunctionComponentBySignature(fn("F", params(param("props"), param("ref")), block())))
    assertFalse(ReactFilterProvider.isFunctionComponentBySignature(fn("G", params(param("a"), param("b"), param("c")), block())))
    // A generator or a getter fails even with no parameters at all.
    assertFalse(ReactFilterProvider.isFunctionComponentBySignature(JSFunctionImpl("function* ", identifier("H"), params(), " ", block())))
    assertFalse(ReactFilterProvider.isFunctionComponentBySignature(JSFunctionImpl("get ", identifier("value"), params(), " ", block())))
    // A constructor with a single props parameter fails on the constructor check alone.
    assertFalse(ReactFilterProvider.isFunctionComponentBySignature(method("constructor", params(param("props")), block())))
  }

  @Test
  fun `prop types for types`() {
    // toPropType never reads its context element, so any element will do.
    val context = lit("1")
    fun propType(type: com.intellij.lang.javascript.psi.JSType) = ReactPropTypesUtil.toPropType("PropTypes", type, context)
    assertEquals("PropTypes.string", propType(JSTypeImpl("string")))
    assertEquals("PropTypes.number", propType(JSTypeImpl("number")))
    assertEquals("PropTypes.bool", propType(JSTypeImpl("boolean")))
    // A function type maps to func whatever its text is.
    assertEquals("PropTypes.func", propType(JSFunctionTypeImpl("() => void", JSTypeSource.EMPTY)))
    assertEquals("PropTypes.array", propType(JSTypeImpl("string[]")))
    assertEquals("PropTypes.object", propType(JSRecordTypeImpl(emptyList())))
    // Only the part after the last dot is compared, so `React.ReactNode` matches ReactNode and
    // gives node.
    assertEquals("PropTypes.node", propType(JSTypeImpl("React.ReactNode")))
    // A type that matches no rule falls back to any.
    assertEquals("PropTypes.any", propType(JSTypeImpl("Date")))
  }
}
