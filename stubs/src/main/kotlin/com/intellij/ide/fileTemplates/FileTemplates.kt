// Stand-in for the host IDE (not the real one): code templates from fileTemplates/code/NAME.ft, expanded with Velocity.
package com.intellij.ide.fileTemplates

import com.intellij.openapi.project.Project
import org.apache.velocity.VelocityContext
import org.apache.velocity.app.VelocityEngine
import java.io.StringWriter
import java.util.Properties

class FileTemplate(val name: String, val text: String) {
  fun getText(properties: Properties): String {
    val context = VelocityContext().apply { properties.forEach { (key, value) -> put(key.toString(), value) } }
    return StringWriter().also { engine.evaluate(context, it, name, text) }.toString()
  }

  private companion object {
    val engine = VelocityEngine().apply { init() }
  }
}

class FileTemplateManager {
  fun getDefaultProperties() = Properties()

  fun getCodeTemplate(name: String): FileTemplate {
    val stream = FileTemplateManager::class.java.classLoader.getResourceAsStream("fileTemplates/code/$name.ft") ?: error("no code template $name")
    return FileTemplate(name, stream.bufferedReader().use { it.readText() })
  }

  companion object {
    private val instance = FileTemplateManager()
    /**
     * The project argument is ignored and one manager is shared by all callers, unlike the host,
     * which keeps one per project.
     */
    @JvmStatic fun getInstance(project: Project) = instance
  }
}
