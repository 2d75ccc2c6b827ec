/*
 * Defines the React template shown in the new-project wizard and hands its work to whichever
 * ReactProjectGeneratorProvider the user picks. The peer's package field listener sets
 * selectedGenerator. getSettings stores the chosen package version and TypeScript flag as user
 * data, and generatorArgs reads them back for the provider. Package name, executable, module
 * customization, project configuration and the temp-directory choice all follow selectedGenerator,
 * so they reflect the last matching package selected before generation.
 */
package com.intellij.react

import com.intellij.execution.filters.Filter
import com.intellij.ide.util.projectWizard.SettingsStep
import com.intellij.javascript.nodejs.packages.NodePackageUtil
import com.intellij.javascript.nodejs.util.NodePackage
import com.intellij.lang.javascript.boilerplate.NpmPackageProjectGenerator
import com.intellij.lang.javascript.boilerplate.NpxPackageDescriptor
import com.intellij.lang.javascript.frameworks.ReactLikeProjectGenerator
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ContentEntry
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.ProjectGeneratorPeer
import com.intellij.ui.components.JBCheckBox
import com.intellij.util.PathUtil
import com.intellij.util.text.SemVer

import icons.JavaScriptLanguageIcons

import javax.swing.Icon

internal val PACKAGE_VERSION: Key<SemVer> = Key.create("create.react.project.version")
internal val IS_TYPESCRIPT: Key<Boolean> = Key.create("create.react.project.typescript")

class ReactProjectGenerator : NpmPackageProjectGenerator(), ReactLikeProjectGenerator {

  private val generatorProviders: List<ReactProjectGeneratorProvider> = ReactProjectGeneratorProvider.EP_NAME.extensionList
  // Starts as the provider marked default, or else the first registered one, and changes only when
  // a package selection matches a provider.
  private var selectedGenerator: ReactProjectGeneratorProvider = ReactProjectGeneratorProvider.default

  override fun getIcon(): Icon = JavaScriptLanguageIcons.Logos.Jsx_16

  override fun getName(): String = ReactBundle.message("create.react.app.name")

  override fun packageName(): String = selectedGenerator.packageName

  override fun presentablePackageName(): String = ReactBundle.message("create.react.project.cli.name")

  override fun getDescription(): String? = null

  override fun getNpxCommands(): List<NpxPackageDescriptor.NpxCommand> = generatorProviders.map {
    NpxPackageDescriptor.NpxCommand(it.packageName, it.packageName)
  }

  override fun generatorArgs(project: Project, dir: VirtualFile, settings: Settings): Array<String> {
    // An absent flag means JavaScript, and an absent version reaches the provider as null.
    val isTypeScript = settings.getUserData(IS_TYPESCRIPT) ?: false
    val packageVersion = settings.getUserData(PACKAGE_VERSION)
    return selectedGenerator.generatorArgs(dir, isTypeScript, packageVersion)
  }

  override fun filters(project: Project, baseDir: VirtualFile): Array<Filter> = emptyArray()

  override fun customizeModule(baseDir: VirtualFile, entry: ContentEntry?) {
    selectedGenerator.customizeModule(baseDir, entry)
  }

  override fun packageNames(): List<String> = generatorProviders.map { it.packageName }

  override fun configureProject(project: Project, baseDir: VirtualFile) {
    selectedGenerator.configureProject(project, baseDir)
  }

  override fun generateInTemp(): Boolean = selectedGenerator.generateInTemp()

  // Falls back to the base executable when the provider returns null, which the interface default
  // does.
  override fun executable(pkg: NodePackage): String = selectedGenerator.executable(pkg.systemDependentPath) ?: super.executable(pkg)

  // Int.MIN_VALUE sorts this generator before any with a higher order() in collectReactGenerators.
  override fun order(): Int = Int.MIN_VALUE

  override fun validateProjectPath(path: String): String? {
    // The last path segment must be a valid npm package name, and the base validation runs only
    // when it is.
    return NodePackageUtil.validateNpmPackageName(PathUtil.getFileName(path)) ?: super.validateProjectPath(path)
  }

  override fun createPeer(): ProjectGeneratorPeer<Settings> = ReactProjectGeneratorPeer()

  inner class ReactProjectGeneratorPeer : NpmPackageGeneratorPeer() {

    private lateinit var isTypeScript: JBCheckBox

    override fun addExtraFields(settingsStep: SettingsStep) {
      packageField.addSelectionListener { selectedPackage ->
        generatorProviders.firstOrNull { selectedPackage.name.contains(it.packageName) }?.let {
          selectedGenerator = it
        }
      }

      isTypeScript = JBCheckBox(ReactBundle.message("create.react.app.typescript.checkbox"))
      settingsStep.addSettingsComponent(isTypeScript)
    }

    override fun getSettings(): Settings {
      return super.getSettings().apply {
        putUserData(PACKAGE_VERSION, packageField.selected.version)
        putUserData(IS_TYPESCRIPT, isTypeScript.isSelected)
      }
    }
  }
}
