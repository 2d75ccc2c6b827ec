// Stand-in for the host IDE (not the real one).
package com.intellij.platform;

public interface DirectoryProjectGenerator<T> {
  String getName();
}
