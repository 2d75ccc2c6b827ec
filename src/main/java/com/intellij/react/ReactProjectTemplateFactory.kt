package com.intellij.react

import com.intellij.ide.util.projectWizard.WizardContext
import com.intellij.lang.javascript.boilerplate.JavaScriptNewTemplatesFactoryBase
import com.intellij.platform.ProjectTemplate

class ReactProjectTemplateFactory : JavaScriptNewTemplatesFactoryBase() {
  override fun createTemplates(context: WizardContext?): Array<ProjectTemplate> {
    // Each call returns a new generator, so provider selection is never shared between templates.
    return arrayOf(ReactProjectGenerator())
  }
}
