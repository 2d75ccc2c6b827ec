// Stand-in for the host IDE (not the real one): error hints, recorded on the project.
package com.intellij.refactoring.util

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project

object CommonRefactoringUtil {
  @JvmStatic fun showErrorHint(project: Project, editor: Editor?, message: String, title: String?, helpId: String?) {
    project.errorHints.add(message)
  }
}
