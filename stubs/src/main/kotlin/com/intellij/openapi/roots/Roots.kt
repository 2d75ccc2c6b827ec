// Stand-in for the host IDE (not the real one): a module's content root.
package com.intellij.openapi.roots

import com.intellij.openapi.project.Project

class Module(val project: Project)

class ModifiableRootModel(val module: Module)

class ContentEntry(val rootModel: ModifiableRootModel) {
  val excludeFolderUrls = mutableListOf<String>()
  fun addExcludeFolder(url: String) { excludeFolderUrls.add(url) }
}
