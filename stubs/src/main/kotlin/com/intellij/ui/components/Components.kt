// Stand-in for the host IDE (not the real one).
package com.intellij.ui.components

import javax.swing.JCheckBox
import javax.swing.JRadioButton

class JBCheckBox @JvmOverloads constructor(text: String?, selected: Boolean = false) : JCheckBox(text, selected)

class JBRadioButton(text: String?) : JRadioButton(text)
