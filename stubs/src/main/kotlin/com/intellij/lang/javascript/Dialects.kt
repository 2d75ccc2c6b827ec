// Stand-in for the host IDE (not the real one): a file's dialect from its name, and JavaScript messages.
package com.intellij.lang.javascript

import com.intellij.psi.PsiElement

object DialectDetector {
  @JvmStatic fun languageDialectOfElement(element: PsiElement): JSLanguageDialect? = element.language as? JSLanguageDialect
  @JvmStatic fun dialectOfElement(element: PsiElement): DialectOptionHolder? = languageDialectOfElement(element)?.optionHolder
  @JvmStatic fun isTypeScript(element: PsiElement): Boolean = dialectOfElement(element)?.isTypeScript == true
}

object JavaScriptBundle {
  private val messages = mapOf("javascript.refactoring.searching.usages" to "Searching for usages")
  @JvmStatic fun message(key: String, vararg params: Any): String = messages[key] ?: key
}
