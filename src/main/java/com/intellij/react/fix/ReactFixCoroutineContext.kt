package com.intellij.react.fix

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope

/**
 * Project service holding the scope the quick fixes launch their work on; the host hands the scope in and ends it with
 * the project.
 */
class ReactFixCoroutineContext(private val coroutineScope: CoroutineScope) {
  companion object {
    @JvmStatic
    operator fun get(project: Project): CoroutineScope = project.service<ReactFixCoroutineContext>().coroutineScope
  }
}
