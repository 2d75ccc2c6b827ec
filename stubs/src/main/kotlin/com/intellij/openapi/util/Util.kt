// Stand-in for the host IDE (not the real one): small value classes.
package com.intellij.openapi.util

class Key<T>(private val name: String) {
  override fun toString() = name

  companion object {
    @JvmStatic fun <T> create(name: String): Key<T> = Key(name)
  }
}

/** Plain user-data storage, as the host's holders keep it. */
open class UserDataHolderBase : UserDataHolder {
  private val data = HashMap<Key<*>, Any?>()

  @Suppress("UNCHECKED_CAST")
  override fun <T> getUserData(key: Key<T>): T? = data[key] as T?
  override fun <T> putUserData(key: Key<T>, value: T?) { data[key] = value }
}

data class TextRange(val startOffset: Int, val endOffset: Int) {
  fun shiftLeft(delta: Int) = TextRange(startOffset - delta, endOffset - delta)
  fun substring(text: String): String = text.substring(startOffset, endOffset)
  fun contains(range: TextRange) = startOffset <= range.startOffset && range.endOffset <= endOffset
  fun contains(offset: Int) = offset in startOffset until endOffset
}

/**
 * Unlike the host's Pair, this one overrides neither equals nor hashCode, so two pairs with equal
 * parts compare unequal and act as distinct map keys.
 */
class Pair<A, B>(@JvmField val first: A, @JvmField val second: B) {
  companion object {
    @JvmStatic fun <A, B> create(first: A, second: B) = Pair(first, second)
  }
}

class Ref<T>(private var value: T? = null) {
  fun get(): T? = value
  fun set(value: T?) { this.value = value }
}

fun interface Condition<T> {
  fun value(t: T): Boolean
}
