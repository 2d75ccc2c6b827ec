// Stand-in for the host IDE (not the real one): the host's stored properties, kept in memory.
package com.intellij.ide.util

class PropertiesComponent {
  private val values = HashMap<String, String>()
  fun getValue(key: String): String? = values[key]
  fun setValue(key: String, value: String?) { if (value == null) values.remove(key) else values[key] = value }
  fun getBoolean(key: String, defaultValue: Boolean) = values[key]?.toBoolean() ?: defaultValue
  fun setValue(key: String, value: Boolean, defaultValue: Boolean) = setValue(key, if (value == defaultValue) null else value.toString())

  companion object {
    private val instance = PropertiesComponent()
    @JvmStatic fun getInstance() = instance
  }
}
