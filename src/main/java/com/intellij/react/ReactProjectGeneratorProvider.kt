/*
 * Extension point through which plugins supply React project generators. Each provider names its
 * npm package and builds the generator arguments, and it may customize the module and project
 * afterwards.
 */
package com.intellij.react

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ContentEntry
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.text.SemVer

interface ReactProjectGeneratorProvider {
  val packageName: String

  fun executable(packagePath: String): String? = null

  fun generatorArgs(dir: VirtualFile, isTypeScript: Boolean, packageVersion: SemVer? = null): Array<String>

  fun customizeModule(baseDir: VirtualFile, entry: ContentEntry?) {
  }

  fun onGettingSmartAfterProjectGeneration(project: Project, baseDir: VirtualFile) {
  }

  fun configureProject(project: Project, baseDir: VirtualFile) {
  }

  fun generateInTemp(): Boolean

  fun isDefault(): Boolean = false

  companion object {
    val EP_NAME: ExtensionPointName<ReactProjectGeneratorProvider> =
      ExtensionPointName.create("react.projectGeneratorProvider")

    /**
     * Looked up on each access: the first provider whose isDefault() is true, otherwise the first
     * registered provider.
     */
    val default: ReactProjectGeneratorProvider get() = EP_NAME.extensionList.find { it.isDefault() } ?: EP_NAME.extensionList.first()
  }
}
