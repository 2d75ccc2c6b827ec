// Stand-in for the host IDE (not the real one): modules; a module name resolves to the project's files under node_modules.
package com.intellij.lang.ecmascript6.resolve

import com.intellij.lang.javascript.psi.JSElement
import com.intellij.lang.javascript.psi.JSFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

object ES6PsiUtil {
  @JvmStatic fun getExportScope(element: PsiElement): JSElement? = element.containingFile as? JSFile
  @JvmStatic fun findExternalModule(context: PsiElement): PsiElement? = null
}

object JSFileReferencesUtil {
  @JvmStatic fun resolveModuleReference(file: PsiFile, moduleName: String): Collection<PsiElement> =
    file.project.files.filterKeys { it.startsWith("${file.project.basePath}/node_modules/$moduleName/") }.values
}
