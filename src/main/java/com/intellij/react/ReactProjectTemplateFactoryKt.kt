package com.intellij.react

import com.intellij.ide.util.projectWizard.AbstractNewProjectStep
import com.intellij.ide.util.projectWizard.WebProjectTemplate
import com.intellij.lang.javascript.frameworks.ReactLikeProjectGenerator

/**
 * Keeps web templates that are React-like, ordered by ascending order() so the lowest value comes
 * first.
 */
internal fun collectReactGenerators(): List<WebProjectTemplate<*>> {
  return AbstractNewProjectStep.EP_NAME
    .extensionList
    .filterIsInstance<WebProjectTemplate<*>>()
    .filter { it is ReactLikeProjectGenerator }
    .sortedBy { (it as ReactLikeProjectGenerator).order() }
}
