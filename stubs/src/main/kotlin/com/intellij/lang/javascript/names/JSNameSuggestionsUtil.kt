// Stand-in for the host IDE (not the real one): names suggested for an expression.
package com.intellij.lang.javascript.names

import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.psi.PsiElement

object JSNameSuggestionsUtil {
  /** A reference suggests its name, a call its function's name without a `get` prefix. */
  @JvmStatic fun generateVariableNamesFromExpression(expression: JSExpression, context: PsiElement?, existing: Set<String>): List<String> {
    val name = when (expression) {
      is JSReferenceExpression -> expression.referenceName
      is JSCallExpression -> (expression.methodExpression as? JSReferenceExpression)?.referenceName
        ?.let { if (it.startsWith("get") && it.length > 3) it[3].lowercase() + it.substring(4) else it }
      else -> null
    }
    return listOfNotNull(name)
  }

  @JvmStatic fun ensureUniqueVariableName(name: String, context: PsiElement?, existing: Set<String>, checkScope: Boolean): String =
    generateSequence(1) { it + 1 }.map { if (it == 1) name else name + it }.first { it !in existing }
}
