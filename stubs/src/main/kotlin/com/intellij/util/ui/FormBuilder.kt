// Stand-in for the host IDE (not the real one): a form of labelled rows.
package com.intellij.util.ui

import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

class FormBuilder private constructor() {
  private val panel = JPanel(GridBagLayout())
  private var row = 0

  fun addLabeledComponent(label: String, component: JComponent) = apply {
    panel.add(JLabel(label), constraints(0, 1))
    panel.add(component, constraints(1, 1))
    row++
  }

  fun addComponent(component: JComponent) = apply {
    panel.add(component, constraints(0, 2))
    row++
  }

  private fun constraints(column: Int, width: Int) = GridBagConstraints().apply {
    gridx = column; gridy = row; gridwidth = width; anchor = GridBagConstraints.WEST
    fill = if (column == 1) GridBagConstraints.HORIZONTAL else GridBagConstraints.NONE
    weightx = if (column == 1) 1.0 else 0.0
    insets = Insets(2, 4, 2, 4)
  }

  fun getPanel(): JPanel = panel

  companion object {
    @JvmStatic fun createFormBuilder() = FormBuilder()
  }
}
