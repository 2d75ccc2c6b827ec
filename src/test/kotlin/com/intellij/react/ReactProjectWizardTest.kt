/*
 * Drives the React project generator the way the new-project wizard would, then checks the npm
 * command it yields and the project setup that follows. generator() finds the React template among
 * the registered factories. generate fills the peer's package field and TypeScript checkbox, and
 * generateProject turns the peer's settings into a command list. The first test waits for the
 * project's jobs before it reads excluded folders, language level and run configurations.
 */
package com.intellij.react

import com.intellij.ide.util.projectWizard.MultiWebTemplateNewProjectWizard
import com.intellij.ide.util.projectWizard.ProjectTemplatesFactories
import com.intellij.ide.util.projectWizard.SettingsStep
import com.intellij.javascript.JSLanguageLevelGuesser
import com.intellij.javascript.nodejs.util.NodePackage
import com.intellij.javascript.nodejs.util.NodePackageField
import com.intellij.lang.javascript.dialects.JSLanguageLevel
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ContentEntry
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.text.SemVer
import icons.JavaScriptLanguageIcons
import javax.swing.JCheckBox
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test

class ReactProjectWizardTest {
  private val project = Project("my-app")

  /**
   * single() fails the test unless all registered factories together create exactly one template,
   * and the cast fails unless that template is the React generator.
   */
  private fun generator() = ProjectTemplatesFactories.EP_NAME.extensionList.flatMap { it.createTemplates(null).toList() }.single() as ReactProjectGenerator

  /** Fills the wizard's settings step as a user would and runs the generation; gives the command the host would run. */
  private fun generate(typeScript: Boolean, version: String?): List<String> {
    val generator = generator()
    val peer = generator.createPeer()
    val step = SettingsStep()
    peer.buildUI(step)
    // The package field and the checkbox are found by type, so the step must hold exactly one of
    // each. setSelected appends a package that is not yet listed before selecting it, so any path
    // and version can be picked here.
    step.components.filterIsInstance<NodePackageField>().single()
      .setSelected(NodePackage("/npm/create-react-app", "create-react-app", SemVer.parseFromText(version)))
    step.components.filterIsInstance<JCheckBox>().single().isSelected = typeScript
    // The returned list is node, the generator script, then its arguments; the project's base path
    // serves as the folder being generated into.
    return generator.generateProject(project, VirtualFile(project.basePath), peer.settings)
  }

  @Test
  fun `creates a TypeScript app through the registered factory and wizard`() {
    val command = generate(typeScript = true, version = "5.0.1")
    project.waitForJobs()

    // The expected script is index.js at the package root, not the default
    // bin/create-react-app.js, so the React generator supplies its own executable.
    assertEquals(listOf("node", "/npm/create-react-app/index.js", ".", "--template", "typescript"), command)
    assertEquals(listOf("file:///my-app/build"), project.getUserData(ContentEntry.EXCLUDED_URLS))
    assertEquals(JSLanguageLevel.JSX, project.getUserData(JSLanguageLevelGuesser.LEVEL))
    assertEquals(listOf("JavaScript Debug: http://localhost:3000", "npm: start"), project.runConfigurations.sorted())
    val wizard = MultiWebTemplateNewProjectWizard.EP_NAME.extensionList.single()
    assertEquals("React", wizard.name)
    assertSame(JavaScriptLanguageIcons.Logos.Jsx_16, wizard.icon)
  }

  @Test
  fun `generator arguments follow TypeScript and the version, and the folder must be an npm package name`() {
    // drop(2) removes node and the script. Version 5.0.1 without TypeScript gives only the folder;
    // 3.2.0 with TypeScript gives the older --typescript flag; a null version gives --template
    // typescript, as 5.0.1 does.
    assertEquals(listOf("."), generate(typeScript = false, version = "5.0.1").drop(2))
    assertEquals(listOf(".", "--typescript"), generate(typeScript = true, version = "3.2.0").drop(2))
    assertEquals(listOf(".", "--template", "typescript"), generate(typeScript = true, version = null).drop(2))

    // The last path segment is checked as an npm package name: "My App" is rejected for its
    // capitals, and "my-app" passes with no message.
    assertEquals("Name can no longer contain capital letters", generator().validateProjectPath("/projects/My App"))
    assertNull(generator().validateProjectPath("/projects/my-app"))
  }
}
