// Stand-in for the host IDE (not the real one).
package com.intellij.lang.javascript.boilerplate

object NpxPackageDescriptor {
  class NpxCommand(val packageName: String, val command: String)
}
