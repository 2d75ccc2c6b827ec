// Stand-in for the host IDE (not the real one).
package com.intellij.platform;

import com.intellij.ide.util.projectWizard.SettingsStep;

public interface ProjectGeneratorPeer<T> {
  T getSettings();
  void buildUI(SettingsStep settingsStep);
}
