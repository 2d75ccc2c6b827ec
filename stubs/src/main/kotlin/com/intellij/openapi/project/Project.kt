// Stand-in for the host IDE (not the real one): a project, its services, and what the host records on it.
package com.intellij.openapi.project

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking

open class Project(val name: String, val basePath: String = "/$name") : UserDataHolderBase(), ComponentManager {
  /** The scope the host hands to project services; it ends with the project. */
  val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
  override val services = HashMap<Class<*>, Any>()
  override val serviceClasses get() = com.intellij.openapi.extensions.PluginLoader.run { load(); projectServices }

  /** What the host would show or do, recorded so a run can read it. */
  val runConfigurations: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())
  val errorHints = mutableListOf<String>()
  val navigatedTo = mutableListOf<PsiElement>()
  val editors = mutableListOf<Editor>()
  val commands = mutableListOf<String>()
  val importsInserted = mutableListOf<String>()
  /** The project's files by path; a file the host makes for a refactoring lands here too. */
  val files = LinkedHashMap<String, PsiFile>()

  /** Opens an editor on the file, as the host does when the user opens it. */
  fun openEditor(file: PsiFile, caret: Int = 0): Editor = Editor(this, file).also { it.caretModel.offset = caret; editors.add(it) }

  override fun createService(cls: Class<*>): Any =
    cls.constructors.firstOrNull { it.parameterTypes.contentEquals(arrayOf(CoroutineScope::class.java)) }
      ?.newInstance(CoroutineScope(coroutineScope.coroutineContext + SupervisorJob(coroutineScope.coroutineContext.job)))
    ?: cls.constructors.firstOrNull { it.parameterTypes.contentEquals(arrayOf(Project::class.java)) }?.newInstance(this)
    ?: cls.getDeclaredConstructor().newInstance()

  /** Waits until the work launched on this project's scope and on pooled threads has run to its end. */
  fun waitForJobs() {
    ApplicationManager.getApplication().waitForPooledTasks()
    runBlocking {
      while (true) {
        // Launched coroutines, not the scopes' own jobs, which stay active as long as the project.
        val jobs = allJobs(coroutineScope.coroutineContext.job).filter { it.isActive && it !is CompletableJob }
        if (jobs.isEmpty()) break
        jobs.forEach { it.join() }
      }
    }
  }

  private fun allJobs(job: Job): List<Job> = job.children.flatMap { allJobs(it) + it }.toList()
}
