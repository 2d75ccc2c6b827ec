// Stand-in for the host IDE (not the real one): the application, its threads and actions.
package com.intellij.openapi.application

import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.extensions.PluginLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext
import java.util.concurrent.Executors
import java.util.concurrent.Future
import kotlin.coroutines.CoroutineContext

class Application : ComponentManager {
  /** Set by the test run (system property idea.is.unit.test), as the host's test framework does. */
  var isUnitTestMode: Boolean = java.lang.Boolean.getBoolean("idea.is.unit.test")
  override val services = HashMap<Class<*>, Any>()
  override val serviceClasses get() = PluginLoader.run { load(); applicationServices }
  private val pool = Executors.newCachedThreadPool { Thread(it, "pooled").apply { isDaemon = true } }
  private val pending = mutableListOf<Future<*>>()

  fun executeOnPooledThread(action: Runnable): Future<*> = pool.submit(action).also { synchronized(pending) { pending.add(it) } }

  fun waitForPooledTasks() {
    while (true) {
      val next = synchronized(pending) { pending.removeFirstOrNull() } ?: return
      next.get()
    }
  }
}

object ApplicationManager {
  private val app = Application()
  @JvmStatic fun getApplication(): Application = app
}

/** The host's UI thread, one thread for all UI and write work. */
private val edtDispatcher = Executors.newSingleThreadExecutor { Thread(it, "EDT").apply { isDaemon = true } }.asCoroutineDispatcher()

@Suppress("UnusedReceiverParameter")
val Dispatchers.EDT: CoroutineContext get() = edtDispatcher

interface ReadResult<T> { val value: T }

class ReadAndWriteScope {
  fun <T> value(value: T): ReadResult<T> = object : ReadResult<T> { override val value = value }
  fun <T> writeAction(action: () -> T): ReadResult<T> = value(action())
}

/** Runs the read part and then the write part, both on the UI thread here. */
suspend fun <T> readAndEdtWriteAction(action: ReadAndWriteScope.() -> ReadResult<T>): T =
  withContext(edtDispatcher) { ReadAndWriteScope().action().value }

object ReadAction {
  @JvmStatic fun runBlocking(action: Runnable) = action.run()
}
