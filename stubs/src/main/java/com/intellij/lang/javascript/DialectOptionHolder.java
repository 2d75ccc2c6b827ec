// Stand-in for the host IDE (not the real one).
package com.intellij.lang.javascript;

import com.intellij.lang.javascript.dialects.JSLanguageFeature;

public class DialectOptionHolder {
  public final boolean isTypeScript;
  public final boolean isTSX;
  public final boolean isFlow;
  public DialectOptionHolder(boolean typeScript, boolean tsx, boolean flow) { isTypeScript = typeScript; isTSX = tsx; isFlow = flow; }
  public boolean isJavaScript() { return !isTypeScript; }
  public boolean hasFeature(JSLanguageFeature feature) { return feature != JSLanguageFeature.TYPES || isTypeScript || isFlow; }
}
