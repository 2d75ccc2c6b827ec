// Stand-in for the host IDE (not the real one).
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSElement;

public interface TypeScriptType extends JSElement {}
