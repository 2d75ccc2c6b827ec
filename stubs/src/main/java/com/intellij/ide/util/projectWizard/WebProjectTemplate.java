// Stand-in for the host IDE (not the real one).
package com.intellij.ide.util.projectWizard;

import com.intellij.platform.DirectoryProjectGenerator;
import com.intellij.platform.ProjectGeneratorPeer;
import com.intellij.platform.ProjectTemplate;
import javax.swing.Icon;

public abstract class WebProjectTemplate<T> implements ProjectTemplate, DirectoryProjectGenerator<T> {
  public abstract Icon getIcon();
  public abstract String getDescription();
  public abstract ProjectGeneratorPeer<T> createPeer();
  /** An error message for a project folder the generator cannot use, or null. */
  public String validateProjectPath(String path) { return path.isBlank() ? "The project location is empty" : null; }
}
