// Stand-in for the host IDE (not the real one).
package com.intellij.lang.javascript.dialects;

public enum JSLanguageFeature { TYPES }
