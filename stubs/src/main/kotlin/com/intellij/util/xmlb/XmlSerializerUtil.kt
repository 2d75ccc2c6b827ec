// Stand-in for the host IDE (not the real one).
package com.intellij.util.xmlb

object XmlSerializerUtil {
  /** Copies every field of one bean into another of the same class. */
  @JvmStatic fun <T : Any> copyBean(from: T, to: T) {
    generateSequence<Class<*>>(from.javaClass) { it.superclass }.flatMap { it.declaredFields.asSequence() }
      .filter { !java.lang.reflect.Modifier.isStatic(it.modifiers) }
      .forEach { it.isAccessible = true; it.set(to, it.get(from)) }
  }
}
