// Stand-in for the host IDE (not the real one).
package com.intellij.platform;

public interface ProjectTemplate {
  String getName();
}
