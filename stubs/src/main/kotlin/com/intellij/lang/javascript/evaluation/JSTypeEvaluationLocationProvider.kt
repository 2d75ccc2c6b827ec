// Stand-in for the host IDE (not the real one).
package com.intellij.lang.javascript.evaluation

import com.intellij.psi.PsiElement

object JSTypeEvaluationLocationProvider {
  fun <T> withTypeEvaluationLocation(location: PsiElement, action: () -> T): T = action()
}
