// Stand-in for the host IDE (not the real one).
package com.intellij.lang.javascript.frameworks.react

object ReactUtil {
  /** The base classes of a React class component, as imported from "react". */
  @JvmField val REACT_COMPONENT_NAMES: Set<String> = setOf("Component", "PureComponent")
}
