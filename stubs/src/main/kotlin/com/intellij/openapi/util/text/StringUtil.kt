// Stand-in for the host IDE (not the real one).
package com.intellij.openapi.util.text

import java.util.function.Function

object StringUtil {
  @JvmStatic fun isEmpty(text: String?) = text.isNullOrEmpty()
  @JvmStatic fun equals(a: String?, b: String?) = a == b
  @JvmStatic fun contains(text: String, part: String) = part in text
  /**
   * Only spaces split words here; the host also splits at tabs and newlines.
   */
  @JvmStatic fun capitalizeWords(text: String, allWords: Boolean): String =
    text.split(' ').mapIndexed { i, word -> if (i == 0 || allWords) word.replaceFirstChar { it.uppercaseChar() } else word }.joinToString(" ")
  @JvmStatic fun <T : Enum<T>> parseEnum(text: String, defaultValue: T, cls: Class<T>): T = cls.enumConstants.firstOrNull { it.name == text } ?: defaultValue
  @JvmStatic fun <T> join(items: Collection<T>, toText: Function<in T, String>, separator: String) = items.joinToString(separator) { toText.apply(it) }
}
