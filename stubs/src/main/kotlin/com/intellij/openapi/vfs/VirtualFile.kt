// Stand-in for the host IDE (not the real one): a file path in the project, with no disk behind it.
package com.intellij.openapi.vfs

open class VirtualFile(val path: String) {
  val name: String get() = path.substringAfterLast('/')
  val extension: String? get() = name.substringAfterLast('.', "").ifEmpty { null }
  val url: String get() = "file://$path"
  val parent: VirtualFile? get() = path.substringBeforeLast('/', "").ifEmpty { null }?.let { VirtualFile(it) }
  val isWritable: Boolean get() = true
  override fun equals(other: Any?) = other is VirtualFile && other.path == path
  override fun hashCode() = path.hashCode()
  override fun toString() = path
}
