/*
 * Supplies the React project template to the new-project wizard and collects every React-like web
 * template for the combined wizard entry.
 */
package com.intellij.react

import com.intellij.ide.util.projectWizard.AbstractNewProjectStep
import com.intellij.ide.util.projectWizard.WebProjectTemplate
import com.intellij.ide.util.projectWizard.WizardContext
import com.intellij.lang.javascript.boilerplate.JavaScriptNewTemplatesFactoryBase
import com.intellij.lang.javascript.frameworks.ReactLikeProjectGenerator
import com.intellij.platform.ProjectTemplate

class ReactProjectTemplateFactory : JavaScriptNewTemplatesFactoryBase() {
  override fun createTemplates(context: WizardContext?): Array<ProjectTemplate> {
    return arrayOf(ReactProjectGenerator())
  }
}

internal fun collectReactGenerators(): List<WebProjectTemplate<*>> {
  // Keeps new-project extensions that are both web templates and React-like, sorted by ascending
  // order().
  return AbstractNewProjectStep.EP_NAME
    .extensionList
    .filterIsInstance<WebProjectTemplate<*>>()
    .filter { it is ReactLikeProjectGenerator }
    .sortedBy { (it as ReactLikeProjectGenerator).order() }
}
