// Stand-in for the host IDE (not the real one).
package com.intellij.codeInspection.htmlInspections

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.xml.XmlTag

/** Asked by the host's unknown-attribute inspection for each attribute a tag's descriptor does not know. */
interface XmlUnknownAttributeQuickFixProvider {
  fun getOrRegisterAttributeFixes(tag: XmlTag, name: String, holder: ProblemsHolder, isFixRequired: Boolean): Collection<LocalQuickFix>

  companion object {
    val EP_NAME = ExtensionPointName.create<XmlUnknownAttributeQuickFixProvider>("com.intellij.xml.unknownAttributeQuickFixProvider")
  }
}
