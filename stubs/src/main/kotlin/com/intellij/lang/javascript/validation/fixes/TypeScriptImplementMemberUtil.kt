// Stand-in for the host IDE (not the real one).
package com.intellij.lang.javascript.validation.fixes

import com.intellij.ide.fileTemplates.FileTemplate
import java.util.Properties

object TypeScriptImplementMemberUtil {
  @JvmStatic fun getBodyTextFromTemplate(template: FileTemplate, properties: Properties): String = template.getText(properties)
}
