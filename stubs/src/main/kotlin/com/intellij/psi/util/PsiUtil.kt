// Stand-in for the host IDE (not the real one): tree walking over the plain PSI.
package com.intellij.psi.util

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.Condition
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.tree.IElementType
import kotlin.reflect.KClass

object PsiTreeUtil {
  @JvmStatic fun <T : PsiElement> getParentOfType(element: PsiElement?, aClass: Class<T>, strict: Boolean = true): T? =
    firstOf(if (strict) element?.parent else element) { aClass.isInstance(it) }?.let(aClass::cast)

  @JvmStatic fun getParentOfType(element: PsiElement?, vararg classes: Class<out PsiElement>): PsiElement? =
    firstOf(element?.parent) { e -> classes.any { it.isInstance(e) } }

  @JvmStatic fun findFirstParent(element: PsiElement?, condition: Condition<in PsiElement>): PsiElement? = firstOf(element) { condition.value(it) }

  private fun firstOf(element: PsiElement?, test: (PsiElement) -> Boolean) = generateSequence(element) { it.parent }.firstOrNull(test)

  /**
   * Walks getChildren, which skips leaves in these trees, so a token type is never found here,
   * whereas the host's search visits every descendant, leaves included.
   */
  @JvmStatic fun <T : PsiElement> findChildOfType(element: PsiElement?, aClass: Class<T>): T? =
    element?.children?.firstNotNullOfOrNull { if (aClass.isInstance(it)) aClass.cast(it) else findChildOfType(it, aClass) }

  @JvmStatic fun <T : PsiElement> getChildOfType(element: PsiElement?, aClass: Class<T>): T? =
    element?.children?.firstNotNullOfOrNull { if (aClass.isInstance(it)) aClass.cast(it) else null }

  /**
   * Same leaf-skipping walk as findChildOfType, so leaf types give an empty list here, unlike the
   * host.
   */
  @JvmStatic fun <T : PsiElement> findChildrenOfType(element: PsiElement?, aClass: Class<T>): List<T> =
    element?.children.orEmpty().flatMap { listOfNotNull(if (aClass.isInstance(it)) aClass.cast(it) else null) + findChildrenOfType(it, aClass) }

  @JvmStatic fun <T : PsiElement> getChildrenOfTypeAsList(element: PsiElement?, aClass: Class<T>): List<T> =
    generateSequence(element?.firstChild) { it.nextSibling }.filter { aClass.isInstance(it) }.map(aClass::cast).toList()

  @JvmStatic fun isAncestor(ancestor: PsiElement?, element: PsiElement, strict: Boolean): Boolean =
    generateSequence(if (strict) element.parent else element) { it.parent }.any { it === ancestor }
}

fun PsiElement.parents(withSelf: Boolean): Sequence<PsiElement> = generateSequence(if (withSelf) this else parent) { it.parent }

fun PsiElement.contexts(withSelf: Boolean): Sequence<PsiElement> = generateSequence(if (withSelf) this else context) { it.context }

fun <T : PsiElement> PsiElement.parentOfTypes(vararg classes: KClass<out T>, withSelf: Boolean = false): T? =
  @Suppress("UNCHECKED_CAST") (parents(withSelf).firstOrNull { e -> classes.any { it.isInstance(e) } } as T?)

fun <T : PsiElement> PsiElement.contextOfType(vararg classes: KClass<out T>): T? =
  @Suppress("UNCHECKED_CAST") (contexts(false).firstOrNull { e -> classes.any { it.isInstance(e) } } as T?)

val PsiElement?.elementType: IElementType? get() = this?.node?.elementType

object PsiEditorUtil {
  /** The editor the host has open on the element's file, if any. */
  @JvmStatic fun findEditor(element: PsiElement): Editor? = element.containingFile?.let { f -> element.project.editors.lastOrNull { it.file === f } }
}
