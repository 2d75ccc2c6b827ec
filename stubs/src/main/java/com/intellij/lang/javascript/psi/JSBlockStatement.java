// Stand-in for the host IDE (not the real one).
package com.intellij.lang.javascript.psi;

public interface JSBlockStatement extends JSStatement {
  JSStatement[] getStatementListItems();
}
