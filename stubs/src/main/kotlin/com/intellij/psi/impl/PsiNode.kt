// Stand-in for the host IDE (not the real one): a plain PSI tree, built by hand where the host would parse.
package com.intellij.psi.impl

import com.intellij.lang.ASTNode
import com.intellij.lang.Language
import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.tree.IElementType

/** An element: its text is the concatenation of its leaves; strings given to it become tokens. */
open class PsiNode(vararg kids: Any?) : UserDataHolderBase(), PsiElement, ASTNode, Cloneable {
  var parentNode: PsiNode? = null
  var nodes = mutableListOf<PsiNode>()
    private set

  init {
    kids.filterNotNull().forEach { insert(nodes.size, toNode(it)) }
  }

  /** Inserts the element; one that already lies in a file is inserted as a copy, as the host does. */
  fun insert(index: Int, element: PsiElement): PsiNode {
    val node = (element as PsiNode).let { if (it.containingFile != null) it.copy() else it }
    val at = if (node.parentNode === this && nodes.indexOfFirst { it === node } < index) index - 1 else index
    node.parentNode?.nodes?.removeIf { it === node }
    node.parentNode = this
    nodes.add(at, node)
    return node
  }

  /** A copy of this subtree that lies in no tree. */
  fun copy(): PsiNode = (clone() as PsiNode).also { copy ->
    copy.parentNode = null
    copy.nodes = nodes.mapTo(mutableListOf()) { it.copy().also { kid -> kid.parentNode = copy } }
  }

  private fun indexOf(child: PsiElement?) = nodes.indexOfFirst { it === child }

  override fun getPsi(): PsiElement = this
  /**
   * Always null for composite nodes in this stub, whereas every host AST node carries a type, so
   * element-type checks here can only match leaves.
   */
  override fun getElementType(): IElementType? = null
  override fun getProject(): Project = (containingFile ?: error("$this is in no file")).project
  override fun getLanguage(): Language = containingFile?.language ?: Language.ANY
  override fun getChildren(): Array<PsiElement> = nodes.filter { it !is LeafPsiElement }.toTypedArray()
  override fun getParent(): PsiElement? = parentNode
  override fun getFirstChild(): PsiElement? = nodes.firstOrNull()
  override fun getLastChild(): PsiElement? = nodes.lastOrNull()
  override fun getNextSibling(): PsiElement? = parentNode?.let { p -> p.nodes.getOrNull(p.indexOf(this) + 1) }
  override fun getPrevSibling(): PsiElement? = parentNode?.let { p -> p.nodes.getOrNull(p.indexOf(this) - 1) }
  override fun getContainingFile(): PsiFile? = generateSequence(this) { it.parentNode }.last() as? PsiFile
  override fun getTextRange(): TextRange = startOffset.let { TextRange(it, it + text.length) }
  override fun getTextOffset(): Int = startOffset
  override fun getText(): String = nodes.joinToString("") { it.text }
  override fun isValid(): Boolean = this is PsiFile || parentNode?.isValid == true
  override fun isPhysical(): Boolean = containingFile?.virtualFile != null
  override fun getContext(): PsiElement? = parentNode
  override fun getNode(): ASTNode = this
  override fun replace(newElement: PsiElement): PsiElement {
    val parent = parentNode ?: error("$this has no parent")
    val index = parent.indexOf(this)
    parent.nodes.removeAt(index)
    parentNode = null
    return parent.insert(index, newElement)
  }
  override fun add(element: PsiElement): PsiElement = insert(nodes.size, element)
  override fun addBefore(element: PsiElement, anchor: PsiElement?): PsiElement =
    insert(if (anchor == null) nodes.size else indexOf(anchor), element)
  override fun addAfter(element: PsiElement, anchor: PsiElement?): PsiElement =
    insert(if (anchor == null) 0 else indexOf(anchor) + 1, element)
  override fun delete() {
    parentNode?.nodes?.removeIf { it === this }
    parentNode = null
  }
  override fun accept(visitor: PsiElementVisitor) = visitor.visitElement(this)
  override fun isEquivalentTo(another: PsiElement?): Boolean = this === another
  override fun findElementAt(offset: Int): PsiElement? {
    var start = 0
    for (node in nodes) {
      val length = node.text.length
      if (offset < start + length) return if (node is LeafPsiElement) node else node.findElementAt(offset - start)
      start += length
    }
    return null
  }

  val startOffset: Int
    get() = parentNode?.let { p -> p.startOffset + p.nodes.takeWhile { it !== this }.sumOf { it.text.length } } ?: 0

  override fun toString() = "${javaClass.simpleName}($text)"

  companion object {
    fun toNode(kid: Any): PsiNode = when (kid) {
      is PsiNode -> kid
      is String -> if (kid.isBlank()) PsiWhiteSpaceImpl(kid) else LeafPsiElement(null, kid)
      else -> error("not a tree part: $kid")
    }
  }
}

/** A token: text of its own and no children. */
open class LeafPsiElement(private val type: IElementType?, var leafText: String) : PsiNode() {
  override fun getText(): String = leafText
  override fun getElementType(): IElementType? = type
}

class PsiWhiteSpaceImpl(text: String) : LeafPsiElement(WHITE_SPACE, text), PsiWhiteSpace

val WHITE_SPACE = IElementType("WHITE_SPACE")

/** A file: a physical one has a virtual file, one made by a factory has none. */
open class PsiFileImpl(private val fileName: String, private val project: Project, vararg kids: Any?) : PsiNode(*kids), PsiFile {
  var virtualFileOrNull: VirtualFile? = null
  private val document by lazy { Document(this) }

  override fun getName() = fileName
  override fun getProject() = project
  // Fixed at Language.ANY in this stub, whereas a host file reports the language of its file type,
  // so language checks on these files always see ANY.
  override fun getLanguage(): Language = Language.ANY
  override fun getVirtualFile(): VirtualFile? = virtualFileOrNull
  override fun getFileDocument(): Document = document

  /** What the host would do on committing a document: the file's tree holds the new text. */
  open fun setContentText(text: String) {
    // All of the new text becomes a single token, so every element that stood in the file is
    // detached afterwards; a host reparse would instead build a full tree from the text.
    nodes.toList().forEach { it.delete() }
    add(LeafPsiElement(null, text))
  }
}
