// Stand-in for the host IDE (not the real one): a settings page whose check boxes are bound to a bean's properties.
package com.intellij.openapi.options

import javax.swing.BoxLayout
import javax.swing.JComponent
import javax.swing.JPanel
import kotlin.reflect.KMutableProperty0
import com.intellij.ui.components.JBCheckBox

interface Configurable {
  fun getDisplayName(): String
  fun createComponent(): JComponent?
  fun isModified(): Boolean
  fun apply()
  fun reset()
}

interface SearchableConfigurable : Configurable {
  fun getId(): String
}

abstract class BeanConfigurable<T : Any>(protected val instance: T) : Configurable {
  private val boxes = mutableListOf<Pair<JBCheckBox, KMutableProperty0<Boolean>>>()

  protected fun checkBox(title: String, property: KMutableProperty0<Boolean>) {
    boxes.add(JBCheckBox(title, property.get()) to property)
  }

  override fun createComponent(): JComponent = JPanel().apply {
    layout = BoxLayout(this, BoxLayout.Y_AXIS)
    boxes.forEach { add(it.first) }
  }

  override fun isModified() = boxes.any { (box, property) -> box.isSelected != property.get() }
  override fun apply() = boxes.forEach { (box, property) -> property.set(box.isSelected) }
  override fun reset() = boxes.forEach { (box, property) -> box.isSelected = property.get() }
  /** The page's check boxes, as a user sees them. */
  val checkBoxes: List<JBCheckBox> get() = boxes.map { it.first }
}
