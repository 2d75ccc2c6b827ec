// Stand-in for the host IDE (not the real one).
package com.intellij.lang.javascript.psi.types.primitives

import com.intellij.lang.javascript.psi.types.JSTypeImpl
import com.intellij.lang.javascript.psi.types.JSTypeSource

class JSUndefinedType(source: JSTypeSource) : JSTypeImpl("undefined", source)
