// Stand-in for the host IDE (not the real one): write commands, recorded on the project as one undo step each.
package com.intellij.openapi.command

import com.intellij.openapi.application.ReadAndWriteScope
import com.intellij.openapi.application.ReadResult
import com.intellij.openapi.project.Project

object WriteCommandAction {
  @JvmStatic fun runWriteCommandAction(project: Project, name: String?, groupId: String?, action: Runnable) {
    project.commands.add(name.orEmpty())
    action.run()
  }
}

fun <T> ReadAndWriteScope.writeCommandAction(project: Project, commandName: String, action: () -> T): ReadResult<T> =
  writeAction {
    project.commands.add(commandName)
    action()
  }
