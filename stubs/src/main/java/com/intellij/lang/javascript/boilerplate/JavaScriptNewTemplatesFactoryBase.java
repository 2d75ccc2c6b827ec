// Stand-in for the host IDE (not the real one).
package com.intellij.lang.javascript.boilerplate;

import com.intellij.ide.util.projectWizard.WizardContext;
import com.intellij.platform.ProjectTemplate;

public abstract class JavaScriptNewTemplatesFactoryBase {
  public abstract ProjectTemplate[] createTemplates(WizardContext context);
}
