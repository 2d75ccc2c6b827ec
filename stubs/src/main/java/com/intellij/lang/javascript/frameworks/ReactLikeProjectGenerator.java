// Stand-in for the host IDE (not the real one).
package com.intellij.lang.javascript.frameworks;

public interface ReactLikeProjectGenerator {
  int order();
}
