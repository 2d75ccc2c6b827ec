// Stand-in for the host IDE (not the real one).
package com.intellij.javascript.nodejs.util

import com.intellij.util.text.SemVer

class NodePackage(val systemDependentPath: String, val name: String, val version: SemVer?) {
  override fun toString() = name
}
