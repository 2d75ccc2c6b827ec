// Stand-in for the host IDE (not the real one).
package com.intellij.lang.javascript;

public final class JavaScriptSupportLoader {
  public static final JSLanguageDialect ECMA_SCRIPT_6 = new JSLanguageDialect("ECMAScript 6", new DialectOptionHolder(false, false, false));
  public static final JSLanguageDialect TYPESCRIPT = new JSLanguageDialect("TypeScript", new DialectOptionHolder(true, false, false));
  public static final JSLanguageDialect TYPESCRIPT_JSX = new JSLanguageDialect("TypeScript JSX", new DialectOptionHolder(true, true, false));
  public static final JSLanguageDialect FLOW_JS = new JSLanguageDialect("Flow JS", new DialectOptionHolder(false, false, true));

  /** The dialect the host gives a file by its name. */
  public static JSLanguageDialect dialectOf(String fileName) {
    if (fileName.endsWith(".tsx")) return TYPESCRIPT_JSX;
    if (fileName.endsWith(".ts")) return TYPESCRIPT;
    if (fileName.endsWith(".flow")) return FLOW_JS;
    return ECMA_SCRIPT_6;
  }
}
