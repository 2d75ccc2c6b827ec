// Stand-in for the host IDE (not the real one).
package com.intellij.codeInsight.intention.preview

class IntentionPreviewInfo private constructor() {
  companion object {
    @JvmField val EMPTY = IntentionPreviewInfo()
  }
}
