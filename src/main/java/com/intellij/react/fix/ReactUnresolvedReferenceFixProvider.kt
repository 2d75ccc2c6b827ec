package com.intellij.react.fix

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.lang.javascript.DialectDetector
import com.intellij.lang.javascript.frameworks.jsx.references.JSXResolveUtil
import com.intellij.lang.javascript.inspections.JSUnresolvedReferenceQuickFixProvider
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.JSXmlLiteralExpression
import com.intellij.react.ReactComponentContentUtil

/**
 * Fixes for an unresolved reference: an unknown component tag gets "create component"; a reference inside a
 * function component can be declared as its `useState` state or, in TypeScript, where the fix writes a typed declaration, as its prop.
 */
class ReactUnresolvedReferenceFixProvider : JSUnresolvedReferenceQuickFixProvider {
  override fun getQuickFixes(reference: JSReferenceExpression): List<LocalQuickFix> {
    val tag = reference.parent as? JSXmlLiteralExpression
    if (tag != null) {
      return if (JSXResolveUtil.isComponentName(tag.name)) listOf(ReactCreateComponentFix(tag)) else emptyList()
    }
    val component = ReactComponentContentUtil.getContainingComponent(reference) ?: return emptyList()
    val componentName = component.name ?: return emptyList()
    return listOfNotNull(
      ReactUnresolvedReferenceToPropFix(reference, componentName).takeIf { DialectDetector.isTypeScript(reference) },
      ReactUnresolvedReferenceToStateFix(reference, componentName).takeIf { component is JSFunction },
    )
  }
}
