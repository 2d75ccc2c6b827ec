// Stand-in for the host IDE (not the real one).
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.ecmal4.JSClass;

public interface TypeScriptInterface extends JSClass, JSTypedEntity {
  TypeScriptObjectType getBody();
}
