// Stand-in for the host IDE (not the real one).
package com.intellij.lang.javascript.frameworks.jsx.references

object JSXResolveUtil {
  /** A component's tag name is capitalised or dotted; lower-case names are HTML tags. */
  @JvmStatic fun isComponentName(name: String?): Boolean = name != null && (name.firstOrNull()?.isUpperCase() == true || '.' in name)
}
