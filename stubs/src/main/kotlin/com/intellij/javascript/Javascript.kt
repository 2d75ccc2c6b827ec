// Stand-in for the host IDE (not the real one): run configurations and language levels, recorded on the project.
package com.intellij.javascript

import com.intellij.lang.javascript.dialects.JSLanguageLevel
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key

object CreateRunConfigurationUtil {
  @JvmStatic fun debugConfiguration(project: Project, port: Int) { project.runConfigurations.add("JavaScript Debug: http://localhost:$port") }
  @JvmStatic fun npmConfiguration(project: Project, script: String) { project.runConfigurations.add("npm: $script") }
}

object JSLanguageLevelGuesser {
  val LEVEL = Key.create<JSLanguageLevel>("js.language.level")
  @JvmStatic fun applyGuessedLanguageLevel(project: Project, level: JSLanguageLevel) = project.putUserData(LEVEL, level)
}
