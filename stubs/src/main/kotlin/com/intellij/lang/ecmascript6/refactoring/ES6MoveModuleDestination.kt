// Stand-in for the host IDE (not the real one): a file to move or extract code to, made in the project when missing.
package com.intellij.lang.ecmascript6.refactoring

import com.intellij.lang.javascript.psi.impl.JSFileImpl
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement

class ES6MoveModuleDestination(private val context: PsiElement, private val path: String) {
  fun getOrCreateModule(): PsiElement = context.project.files.getOrPut(path) {
    JSFileImpl(path.substringAfterLast('/'), context.project).apply { virtualFileOrNull = VirtualFile(path) }
  }

  companion object {
    @JvmStatic fun getModuleDestination(context: PsiElement, path: String): ES6MoveModuleDestination? =
      if (path.startsWith(context.project.basePath + "/")) ES6MoveModuleDestination(context, path) else null
  }
}
