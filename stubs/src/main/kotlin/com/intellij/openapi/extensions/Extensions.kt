// Stand-in for the host IDE (not the real one): extension points and the loader that reads plugin.xml.
package com.intellij.openapi.extensions

import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element

class ExtensionPointName<T : Any>(val name: String) {
  @Suppress("UNCHECKED_CAST")
  val extensionList: List<T> get() = PluginLoader.extensions(name) as List<T>

  companion object {
    @JvmStatic fun <T : Any> create(name: String) = ExtensionPointName<T>(name)
  }
}

/** Reads META-INF/plugin.xml from the classpath and registers what it declares, as the host does when it loads the plugin. */
object PluginLoader {
  val applicationServices = HashMap<String, String>()
  val projectServices = HashMap<String, String>()
  /** Extension point name to its extensions' attributes, in the order plugin.xml gives them. */
  val declarations = LinkedHashMap<String, MutableList<Map<String, String>>>()
  val extensionPoints = HashMap<String, String>()
  val resourceBundles = mutableListOf<String>()
  private val instances = HashMap<String, List<Any>>()
  private var loaded = false

  @Synchronized fun load() {
    if (loaded) return
    loaded = true
    val stream = PluginLoader::class.java.classLoader.getResourceAsStream("META-INF/plugin.xml") ?: error("no META-INF/plugin.xml")
    val root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream).documentElement
    for (element in root.elements()) when (element.tagName) {
      "resource-bundle" -> resourceBundles.add(element.textContent.trim())
      "extensionPoints" -> element.elements().forEach {
        extensionPoints[it.getAttribute("qualifiedName")] = it.getAttribute("interface")
      }
      "extensions" -> element.elements().forEach { ext ->
        val name = element.getAttribute("defaultExtensionNs") + "." + ext.tagName
        val attributes = ext.attributes.let { a -> (0 until a.length).associate { a.item(it).nodeName to a.item(it).nodeValue } }
        when (ext.tagName) {
          "applicationService" -> applicationServices.register(attributes)
          "projectService" -> projectServices.register(attributes)
          else -> declarations.getOrPut(name) { mutableListOf() }.add(attributes)
        }
      }
      "actions" -> element.elements().forEach {
        declarations.getOrPut("actions") { mutableListOf() }.add(mapOf("id" to it.getAttribute("id"), "implementation" to it.getAttribute("class")))
      }
    }
  }

  private fun HashMap<String, String>.register(attributes: Map<String, String>) {
    val impl = attributes.getValue("serviceImplementation")
    put(attributes["serviceInterface"] ?: impl, impl)
  }

  /** Extensions are created on first use, so they may read services and other extensions. */
  @Synchronized fun extensions(name: String): List<Any> {
    load()
    return instances.getOrPut(name) {
      declarations[name].orEmpty().map { Class.forName(it["implementation"] ?: it.getValue("instance")).getDeclaredConstructor().apply { isAccessible = true }.newInstance() }
    }
  }

  private fun Element.elements(): List<Element> =
    (0 until childNodes.length).map { childNodes.item(it) }.filterIsInstance<Element>()
}
