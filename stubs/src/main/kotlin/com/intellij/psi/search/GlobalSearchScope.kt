// Stand-in for the host IDE (not the real one): the project's own files, as opposed to libraries.
package com.intellij.psi.search

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class GlobalSearchScope(private val project: Project) {
  fun accept(file: VirtualFile?): Boolean = file != null && file.path.startsWith(project.basePath + "/") && "/node_modules/" !in file.path

  companion object {
    @JvmStatic fun projectScope(project: Project) = GlobalSearchScope(project)
  }
}
