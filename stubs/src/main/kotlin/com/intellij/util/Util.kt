// Stand-in for the host IDE (not the real one): small utilities.
package com.intellij.util

import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.Key
import com.intellij.psi.PsiElement

enum class ThreeState { YES, NO, UNSURE }

val application: Application
  @JvmName("application") get() = ApplicationManager.getApplication()

fun getApplication(): Application = ApplicationManager.getApplication()

inline fun <reified T> Any?.asSafely(): T? = this as? T

class ProcessingContext {
  private val map = HashMap<Key<*>, Any?>()
  fun <T> put(key: Key<T>, value: T) { map[key] = value }
  @Suppress("UNCHECKED_CAST") fun <T> get(key: Key<T>): T? = map[key] as T?
}

object ObjectUtils {
  @JvmStatic fun <T> coalesce(first: T?, second: T?): T? = first ?: second
  @JvmStatic fun <T> tryCast(obj: Any?, cls: Class<T>): T? = if (cls.isInstance(obj)) cls.cast(obj) else null
}

object PathUtil {
  @JvmStatic fun getFileName(path: String): String = path.trimEnd('/', '\\').substringAfterLast('/').substringAfterLast('\\')
}

/** Navigation moves the caret of the editor open on the element's file; the target is recorded on the project. */
object PsiNavigateUtil {
  @JvmStatic @JvmOverloads fun navigate(element: PsiElement?, requestFocus: Boolean = true) {
    if (element == null) return
    element.project.navigatedTo.add(element)
    element.project.editors.lastOrNull { it.file === element.containingFile }?.caretModel?.offset = element.textRange.startOffset
  }
}
