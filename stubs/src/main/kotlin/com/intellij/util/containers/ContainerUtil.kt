// Stand-in for the host IDE (not the real one).
package com.intellij.util.containers

import com.intellij.openapi.util.Condition

object ContainerUtil {
  @JvmStatic fun <T> sorted(items: Collection<T>, comparator: Comparator<in T>): List<T> = items.sortedWith(comparator)
  @JvmStatic fun <T> getFirstItem(items: Collection<T>?): T? = items?.firstOrNull()
  @JvmStatic fun <T> find(items: Iterable<T>, condition: Condition<in T>): T? = items.firstOrNull { condition.value(it) }
  @JvmStatic fun <T> or(items: Iterable<T>, condition: Condition<in T>): Boolean = items.any { condition.value(it) }
  @JvmStatic fun <T> or(items: Array<T>, condition: Condition<in T>): Boolean = items.any { condition.value(it) }
  @JvmStatic fun <T> addIfNotNull(items: MutableCollection<in T>, item: T?) { if (item != null) items.add(item) }
}
