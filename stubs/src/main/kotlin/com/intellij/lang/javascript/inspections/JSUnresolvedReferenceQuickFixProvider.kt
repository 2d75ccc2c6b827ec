// Stand-in for the host IDE (not the real one): the point where the host's unresolved-reference inspection asks for fixes.
package com.intellij.lang.javascript.inspections

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.openapi.extensions.ExtensionPointName

/** Asked for each reference that resolves to nothing, a JSX component tag's name among them. */
interface JSUnresolvedReferenceQuickFixProvider {
  fun getQuickFixes(reference: JSReferenceExpression): List<LocalQuickFix>

  companion object {
    val EP_NAME = ExtensionPointName.create<JSUnresolvedReferenceQuickFixProvider>("JavaScript.unresolvedReferenceQuickFixProvider")
  }
}
