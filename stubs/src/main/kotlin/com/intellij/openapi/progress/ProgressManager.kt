// Stand-in for the host IDE (not the real one): progress runs the task at once; nothing cancels it here.
package com.intellij.openapi.progress

import com.intellij.openapi.project.Project

class ProgressManager {
  fun runProcessWithProgressSynchronously(process: Runnable, title: String, canBeCanceled: Boolean, project: Project?): Boolean {
    process.run()
    return true
  }

  companion object {
    private val instance = ProgressManager()
    @JvmStatic fun getInstance() = instance
  }
}
