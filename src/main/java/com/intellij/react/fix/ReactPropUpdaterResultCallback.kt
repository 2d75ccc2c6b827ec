package com.intellij.react.fix

import com.intellij.psi.PsiElement
import kotlinx.coroutines.CoroutineScope

// Reports the updated element to the updater's result callback, if one is set
internal class ReactPropUpdaterResultCallback(
  private val updater: ReactPropUpdater,
  private val result: PsiElement,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // The callback is optional, so a missing one makes this a no-op and the update still finishes.
    updater.myCallback?.invoke(result)
  }
}
