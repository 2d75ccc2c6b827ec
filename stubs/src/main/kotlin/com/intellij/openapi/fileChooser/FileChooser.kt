// Stand-in for the host IDE (not the real one).
package com.intellij.openapi.fileChooser

import com.intellij.openapi.vfs.VirtualFile

class FileChooserDescriptor {
  fun withRoots(vararg roots: VirtualFile) = this
  fun withTreeRootVisible(visible: Boolean) = this
}

object FileChooserDescriptorFactory {
  @JvmStatic fun createSingleFileNoJarsDescriptor() = FileChooserDescriptor()
}
