// Stand-in for the host IDE (not the real one): a module's content root.
package com.intellij.openapi.roots

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key

class Module(val project: Project)

class ModifiableRootModel(val module: Module)

/** A content root; what it excludes is recorded on the project. */
class ContentEntry(val rootModel: ModifiableRootModel) {
  fun addExcludeFolder(url: String) {
    val project = rootModel.module.project
    project.putUserData(EXCLUDED_URLS, project.getUserData(EXCLUDED_URLS).orEmpty() + url)
  }

  companion object {
    val EXCLUDED_URLS = Key.create<List<String>>("excluded.urls")
  }
}
