// Stand-in for the host IDE (not the real one): the actions plugin.xml registers, by id.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.extensions.PluginLoader

object ActionManager {
  private val actions = HashMap<String, AnAction>()

  @JvmStatic fun getAction(id: String): AnAction? = synchronized(actions) {
    PluginLoader.load()
    val declaration = PluginLoader.declarations["actions"].orEmpty().firstOrNull { it["id"] == id } ?: return null
    actions.getOrPut(id) { Class.forName(declaration.getValue("implementation")).getDeclaredConstructor().newInstance() as AnAction }
  }
}
