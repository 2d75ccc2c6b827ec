/*
 * Wraps every React-like web template found by collectReactGenerators in one wizard entry, taking
 * its icon and word-capitalized name from the first template.
 */
package com.intellij.react

import com.intellij.ide.util.projectWizard.MultiWebTemplateNewProjectWizard
import com.intellij.openapi.util.text.StringUtil

import javax.swing.Icon

internal class AllReactProjectWizard
  : MultiWebTemplateNewProjectWizard(collectReactGenerators()) {

  override val id: String = "AllReact"

  override val icon: Icon = templates.first().icon

  override val name: String
    get() = StringUtil.capitalizeWords(templates.first().name, true)
}
