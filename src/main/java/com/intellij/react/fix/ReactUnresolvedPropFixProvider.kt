/*
 * Reports unknown attributes on TypeScript JSX component tags as errors that carry
 * ReactUnresolvedPropFix. An attribute qualifies when it has no declaration or only an implicit
 * one, and its component resolves to at least one source in the project scope. The problem goes
 * through the TypeScript checker's reporter into the holder. The method always returns an empty
 * list, so the fix reaches the user only through the registered problem.
 */
package com.intellij.react.fix

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.codeInspection.htmlInspections.XmlUnknownAttributeQuickFixProvider
import com.intellij.lang.javascript.DialectDetector
import com.intellij.lang.javascript.ecmascript6.TypeScriptAnnotatorCheckerProvider
import com.intellij.lang.javascript.frameworks.jsx.JSXImplementation
import com.intellij.lang.javascript.frameworks.jsx.references.JSXResolveUtil
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.xml.XmlAttribute
import com.intellij.psi.xml.XmlTag
import com.intellij.react.ReactBundle

class ReactUnresolvedPropFixProvider : XmlUnknownAttributeQuickFixProvider {

  override fun getOrRegisterAttributeFixes(tag: XmlTag, name: String, holder: ProblemsHolder, isFixRequired: Boolean): Collection<LocalQuickFix> {
    // Non-TypeScript files get no handling.
    if (!DialectDetector.isTypeScript(tag)) {
      return emptyList()
    }
    return when {
      // Tags whose name does not count as a component name are left to other providers.
      !JSXResolveUtil.isComponentName(tag.name) -> emptyList()
      else -> {
        val attr = tag.getAttribute(name) ?: return emptyList()

        when (val resolvedAttr = attr.descriptor?.declaration) {
          // An implicit declaration is treated like no declaration, since no real source declares
          // the prop.
          null, is JSImplicitElement -> {
            when {
              // The problem is reported only if some component source lies in the project, because
              // the fix needs an editable project file.
              !GlobalSearchScope.projectScope(tag.getProject())
                .let { scope -> JSXImplementation.getImplementation(tag.containingFile).resolveComponent(tag).elements
                  .any { scope.accept(it.containingFile.virtualFile) } } -> emptyList()
              else -> {
                registerProblem(tag, holder, attr, name)
                // The fix is already attached to the registered problem, so it is not returned
                // again.
                emptyList()
              }
            }
          }
          else -> emptyList()
        }
      }
    }
  }

  private fun registerProblem(tag: XmlTag, holder: ProblemsHolder, attr: XmlAttribute, name: String) {
    TypeScriptAnnotatorCheckerProvider.getCheckerProvider(tag.containingFile).getTypeCheckProblemReporter { place, _, errorMessage, highlightType, fixes ->
      if (highlightType == null || highlightType == ProblemHighlightType.INFORMATION && !holder.isOnTheFly) {
        return@getTypeCheckProblemReporter
      }
      holder.registerProblem(place, errorMessage, highlightType, *fixes)
    }.registerProblem(attr, null, ReactBundle.message("react.inspection.unresolved.component.prop", name), ProblemHighlightType.ERROR, ReactUnresolvedPropFix(attr))
  }
}
