// Stand-in for the host IDE (not the real one).
package com.intellij.lang.javascript.psi.util

import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.JSParenthesizedExpression

object JSUtils {
  @JvmStatic fun unparenthesize(expression: JSExpression?): JSExpression? =
    if (expression is JSParenthesizedExpression) unparenthesize(expression.innerExpression) else expression
}
