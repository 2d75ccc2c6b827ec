// Stand-in for the host IDE (not the real one): semantic versions.
package com.intellij.util.text

data class SemVer(val rawVersion: String, val major: Int, val minor: Int, val patch: Int) : Comparable<SemVer> {
  override fun compareTo(other: SemVer) = compareValuesBy(this, other, { it.major }, { it.minor }, { it.patch })
  fun isGreaterOrEqualThan(major: Int, minor: Int, patch: Int) = this >= SemVer("", major, minor, patch)
  override fun toString() = rawVersion

  companion object {
    /** `1.2.3`, with an optional `v` before it and a pre-release or build part after it; null when the text is no version. */
    @JvmStatic fun parseFromText(text: String?): SemVer? {
      val match = Regex("""v?(\d+)\.(\d+)\.(\d+)([-+].*)?""").matchEntire(text?.trim() ?: return null) ?: return null
      val (major, minor, patch) = match.destructured
      return SemVer(text.trim(), major.toInt(), minor.toInt(), patch.toInt())
    }
  }
}
