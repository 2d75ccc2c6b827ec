// Stand-in for the host IDE (not the real one): imports, which the host inserts; here they are recorded on the project.
@file:JvmName("JSimportUtilKt")

package com.intellij.lang.ecmascript6.psi.impl

import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclaration
import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.tree.IElementType
import com.intellij.psi.util.PsiTreeUtil
import java.util.function.BooleanSupplier

/** Every expression lying within the range, outer ones first. */
fun findAllExpressionsInRange(file: PsiElement, range: TextRange): List<JSExpression> =
  PsiTreeUtil.findChildrenOfType(file, JSExpression::class.java).filter { range.contains(it.textRange) }

/** The host's action that adds the imports an expression needs; resolution is not rebuilt, so there is none. */
fun getSupplier(expression: JSExpression, editor: Editor?): BooleanSupplier? = null

fun applyUnambiguousImportsAsync(project: Project, range: TextRange, document: Document, editor: Editor?) {}

object ES6ImportPsiUtil {
  @JvmField val ES6_IMPORT_DECLARATION = IElementType("ES6_IMPORT_DECLARATION")

  enum class ImportExportType { DEFAULT, SPECIFIER, IMPORT_BINDING_ALL }

  class CreateImportExportInfo @JvmOverloads constructor(
    val importedName: String, val alias: String?, val importType: ImportExportType,
    val prefix: ES6ImportExportDeclaration.ImportExportPrefixKind = ES6ImportExportDeclaration.ImportExportPrefixKind.IMPORT)

  @JvmStatic fun insertJSImport(context: PsiElement, info: CreateImportExportInfo, target: PsiElement) {
    context.project.importsInserted.add("${info.importedName} from ${target.containingFile.name} into ${context.containingFile.name}")
  }

  @JvmStatic fun getUnquotedFromClauseText(declaration: ES6ImportExportDeclaration): String = declaration.fromClauseText.trim('"', '\'')
}
