// Stand-in for the host IDE (not the real one): services and persisted settings.
package com.intellij.openapi.components


interface ComponentManager {
  val services: MutableMap<Class<*>, Any>
  val serviceClasses: Map<String, String>

  fun createService(cls: Class<*>): Any = cls.getDeclaredConstructor().newInstance()

  /** Creates a registered service on first use; a persistent one starts with noStateLoaded, as nothing is stored here. */
  fun <T : Any> getService(cls: Class<T>): T = synchronized(services) {
    cls.cast(services.getOrPut(cls) {
      val impl = serviceClasses[cls.name] ?: error("service ${cls.name} is not registered")
      createService(Class.forName(impl)).also { (it as? PersistentStateComponent<*>)?.noStateLoaded() }
    })
  }
}

inline fun <reified T : Any> ComponentManager.service(): T = getService(T::class.java)

interface PersistentStateComponent<T> {
  fun getState(): T?
  fun loadState(state: T)
  fun noStateLoaded() {}
}

enum class SettingsCategory { CODE }

annotation class Storage(val value: String)

annotation class State(val name: String, val storages: Array<Storage>, val category: SettingsCategory = SettingsCategory.CODE)

