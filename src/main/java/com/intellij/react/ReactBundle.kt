/*
 * Looks up this plugin's localized messages in the messages.ReactBundle resource bundle and
 * formats any parameters into them.
 */
package com.intellij.react

import com.intellij.DynamicBundle
import org.jetbrains.annotations.PropertyKey

private const val BUNDLE = "messages.ReactBundle"

object ReactBundle : DynamicBundle(BUNDLE) {
  @JvmStatic
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String = getMessage(key, *params)
}
