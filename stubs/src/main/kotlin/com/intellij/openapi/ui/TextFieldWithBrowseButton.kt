// Stand-in for the host IDE (not the real one).
package com.intellij.openapi.ui

import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.project.Project
import java.awt.BorderLayout
import javax.swing.JButton
import javax.swing.JPanel
import javax.swing.JTextField

/** A text field with a browse button; choosing a file is the host's work and the button does nothing here. */
class TextFieldWithBrowseButton : JPanel(BorderLayout()) {
  val textField = JTextField()
  private val button = JButton("…")

  init {
    add(textField, BorderLayout.CENTER)
    add(button, BorderLayout.EAST)
  }

  fun setTextFieldPreferredWidth(columns: Int) { textField.columns = columns }
  fun setText(text: String?) { textField.text = text }
  fun getText(): String = textField.text
  fun addBrowseFolderListener(project: Project?, descriptor: FileChooserDescriptor) {}

  override fun setEnabled(enabled: Boolean) {
    super.setEnabled(enabled)
    textField.isEnabled = enabled
    button.isEnabled = enabled
  }
}
