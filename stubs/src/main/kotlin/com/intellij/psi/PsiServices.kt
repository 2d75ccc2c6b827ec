// Stand-in for the host IDE (not the real one): documents, formatting, smart pointers and traversal.
package com.intellij.psi

import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange

class PsiDocumentManager {
  fun getDocument(file: PsiFile): Document? = file.fileDocument
  /** The stand-in's documents write through to the tree at once, so there is nothing left to commit. */
  fun commitDocument(document: Document) {}
  fun doPostponedOperationsAndUnblockDocument(document: Document) {}

  companion object {
    private val instance = PsiDocumentManager()
    @JvmStatic fun getInstance(project: Project) = instance
  }
}

class SmartPsiElementPointer<E : PsiElement>(element: E) {
  private val file = element.containingFile
  private val range = element.textRange
  private val held = element
  val element: E? get() = held.takeIf { it.isValid }
  val psiRange: TextRange? get() = range
  val containingFile: PsiFile? get() = file
}

fun <E : PsiElement> E.createSmartPointer() = SmartPsiElementPointer(this)

class SyntaxTraverser<T>(private val items: List<T>) {
  fun traverse() = this
  fun <R> filter(cls: Class<R>) = SyntaxTraverser(items.filterIsInstance(cls))
  fun filter(test: (T) -> Boolean) = SyntaxTraverser(items.filter(test))
  fun sort(comparator: Comparator<in T>) = SyntaxTraverser(items.sortedWith(comparator))
  fun toList() = items

  companion object {
    @JvmStatic fun psiTraverser(root: PsiElement): SyntaxTraverser<PsiElement> =
      SyntaxTraverser(generateSequence(listOf(root)) { level -> level.flatMap { it.children.asList() }.ifEmpty { null } }.flatten().toList())
  }
}
