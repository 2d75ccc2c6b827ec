@file:JvmName("ReactUnresolvedPropFixKt")

package com.intellij.react.fix

import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory
import com.intellij.lang.javascript.psi.types.JSTypeSource
import com.intellij.lang.javascript.psi.types.primitives.JSUndefinedType

/**
 * Shared undefined type marked as explicitly declared TypeScript.
 */
val JS_UNDEFINED_TYPE: JSUndefinedType = JSNamedTypeFactory.createUndefinedType(JSTypeSource.EMPTY_TS_EXPLICITLY_DECLARED)
