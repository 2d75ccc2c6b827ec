// Stand-in for the host IDE (not the real one): the expressions a selection covers.
package com.intellij.lang.javascript.refactoring.introduce

import com.intellij.lang.ecmascript6.psi.impl.findAllExpressionsInRange
import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.openapi.util.Pair
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile

object JSIntroducedExpressionUtil {
  /** The outermost expression that the selection, white space aside, covers exactly. */
  @JvmStatic fun findExpressionsInRange(file: PsiFile, start: Int, end: Int): List<Pair<JSExpression, TextRange?>> {
    val selected = file.text.substring(start, end)
    val range = TextRange(start + selected.length - selected.trimStart().length, end - (selected.length - selected.trimEnd().length))
    return findAllExpressionsInRange(file, range).filter { it.textRange == range }.take(1).map { Pair(it, null) }
  }

  fun interface Replacer {
    fun replaceExpression(expression: JSExpression): JSExpression
  }

  @JvmStatic fun createReplacer(descriptor: Pair<out JSExpression, TextRange>): Replacer =
    Replacer { descriptor.first.replace(it) as JSExpression }
}
