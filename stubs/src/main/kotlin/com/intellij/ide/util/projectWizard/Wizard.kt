// Stand-in for the host IDE (not the real one): the new-project wizard.
package com.intellij.ide.util.projectWizard

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.platform.DirectoryProjectGenerator
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

class WizardContext

/** The settings step of the wizard: a panel the generator's peer adds its fields to. */
class SettingsStep {
  val panel = JPanel()
  val components = mutableListOf<JComponent>()

  fun addSettingsField(label: String, field: JComponent) {
    panel.add(JLabel(label))
    addSettingsComponent(field)
  }

  fun addSettingsComponent(component: JComponent) {
    components.add(component)
    panel.add(component)
  }
}

object AbstractNewProjectStep {
  @JvmField val EP_NAME = ExtensionPointName.create<DirectoryProjectGenerator<*>>("com.intellij.directoryProjectGenerator")
}

/** One entry of the wizard that offers several web project templates. */
abstract class MultiWebTemplateNewProjectWizard(val templates: List<WebProjectTemplate<*>>) {
  abstract val id: String
  abstract val icon: Icon
  abstract val name: String

  companion object {
    val EP_NAME = ExtensionPointName.create<MultiWebTemplateNewProjectWizard>("com.intellij.newProjectWizard.generator")
  }
}

object ProjectTemplatesFactories {
  val EP_NAME = ExtensionPointName.create<com.intellij.lang.javascript.boilerplate.JavaScriptNewTemplatesFactoryBase>("com.intellij.projectTemplatesFactory")
}
