/*
 * Runs create-react-app as a React project generator. It points at the package's index.js and
 * builds the command-line arguments for plain or TypeScript projects. After generation it adds
 * debug and npm start run configurations and excludes the build folder from the module.
 */
package com.intellij.react

import com.intellij.javascript.CreateRunConfigurationUtil
import com.intellij.javascript.JSLanguageLevelGuesser
import com.intellij.lang.javascript.dialects.JSLanguageLevel
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ContentEntry
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.text.SemVer

import java.nio.file.FileSystems

internal const val PACKAGE_NAME = "create-react-app"

open class ReactCreateAppProjectGeneratorProvider : ReactProjectGeneratorProvider {
  override val packageName: String
    get() = PACKAGE_NAME

  override fun executable(packagePath: String): String? {
    return packagePath + FileSystems.getDefault().separator + "index.js"
  }

  override fun generateInTemp(): Boolean = false

  override fun generatorArgs(dir: VirtualFile, isTypeScript: Boolean, packageVersion: SemVer?): Array<String> {
    val workingDir = "."
    return if (!isTypeScript) arrayOf(workingDir)
    else when {
      // Versions before 3.3.0 take the older flag: 3.2.1 gives [".", "--typescript"], while 3.3.0
      // or a null version gives [".", "--template", "typescript"].
      packageVersion != null && !packageVersion.isGreaterOrEqualThan(3, 3, 0) -> arrayOf(workingDir, "--typescript")
      else -> arrayOf(workingDir, "--template", "typescript")
    }
  }

  override fun configureProject(project: Project, baseDir: VirtualFile) {
    val application = ApplicationManager.getApplication()
    // Run configuration setup goes to a pooled thread, so configureProject returns before the
    // configurations exist.
    application.executeOnPooledThread {
      CreateRunConfigurationUtil.debugConfiguration(project, 3000)
      CreateRunConfigurationUtil.npmConfiguration(project, "start")
    }
  }

  override fun customizeModule(baseDir: VirtualFile, entry: ContentEntry?) {
    if (entry == null) return
    entry.addExcludeFolder(baseDir.url + "/build")
    JSLanguageLevelGuesser.applyGuessedLanguageLevel(entry.rootModel.module.project, JSLanguageLevel.getLevelForJSX())
  }
}
