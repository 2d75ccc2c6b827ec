// Example run of the plugin on the stand-in host (not the real IDE): it loads the plugin through its plugin.xml, creates
// a React project with TypeScript ticked, and applies the unknown-prop quick fix to a small file.
package example

import com.intellij.codeInspection.ProblemsHolder
import com.intellij.codeInspection.htmlInspections.XmlUnknownAttributeQuickFixProvider
import com.intellij.ide.util.projectWizard.ProjectTemplatesFactories
import com.intellij.ide.util.projectWizard.SettingsStep
import com.intellij.javascript.nodejs.util.NodePackage
import com.intellij.javascript.nodejs.util.NodePackageField
import com.intellij.lang.javascript.boilerplate.NpmPackageProjectGenerator
import com.intellij.lang.javascript.psi.impl.*
import com.intellij.openapi.extensions.PluginLoader
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.text.SemVer
import javax.swing.JCheckBox

fun main() {
  PluginLoader.load()

  // File | New Project | React, with TypeScript ticked and create-react-app 5.0.1 picked.
  val project = Project("my-app")
  val generator = ProjectTemplatesFactories.EP_NAME.extensionList.flatMap { it.createTemplates(null).toList() }
    .filterIsInstance<NpmPackageProjectGenerator>().first()
  val peer = generator.createPeer()
  val step = SettingsStep()
  peer.buildUI(step)
  step.components.filterIsInstance<NodePackageField>().first()
    .setSelected(NodePackage("/usr/lib/node_modules/create-react-app", "create-react-app", SemVer.parseFromText("5.0.1")))
  step.components.filterIsInstance<JCheckBox>().first().isSelected = true
  println("Project path check for 'my-app': " + (generator.validateProjectPath("/projects/my-app") ?: "ok"))
  val command = generator.generateProject(project, VirtualFile(project.basePath), peer.settings)
  project.waitForJobs()
  println("create-react-app command: " + command.joinToString(" "))
  println("Run configurations: " + project.runConfigurations.sorted())

  // Button.tsx: <Button size={3} /> passes a prop that Button does not declare.
  val props = iface("ButtonProps", "label: string")
  val button = fn("Button", params(destructuringParam("{ label }", typeRef("ButtonProps", props))), block(ret(tag("b", embed(ref("label"))))))
  val usage = tag("Button", attr("label", "x"), attr("size", lit("3")), resolvesTo = listOf(button))
  val file = jsFile(project, "src/Button.tsx", props, button, const("App", arrow(params(), usage)))
  println("\nBefore:\n" + file.text)
  val holder = ProblemsHolder(file)
  XmlUnknownAttributeQuickFixProvider.EP_NAME.extensionList.forEach { it.getOrRegisterAttributeFixes(usage, "size", holder, true) }
  val problem = holder.results.first()
  println("Problem: " + problem.descriptionTemplate + "; fix: " + problem.fixes.first().getName())
  problem.fixes.first().applyFix(project, problem)
  project.waitForJobs()
  println("After:\n" + file.text)
}
