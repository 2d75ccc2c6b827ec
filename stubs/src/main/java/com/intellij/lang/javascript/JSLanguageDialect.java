// Stand-in for the host IDE (not the real one).
package com.intellij.lang.javascript;

import com.intellij.lang.Language;

public class JSLanguageDialect extends Language {
  private final DialectOptionHolder myOptionHolder;
  public JSLanguageDialect(String id, DialectOptionHolder optionHolder) { super(id); myOptionHolder = optionHolder; }
  public DialectOptionHolder getOptionHolder() { return myOptionHolder; }
}
