// Stand-in for the host IDE (not the real one).
package com.intellij.openapi.actionSystem;

/** An action the host shows in its menus; it runs with the data context of the place it is invoked from. */
public abstract class AnAction {
  public abstract boolean isEnabled(DataContext context);
  public abstract void actionPerformed(DataContext context);
}
