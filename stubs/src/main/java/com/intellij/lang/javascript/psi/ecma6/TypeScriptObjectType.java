// Stand-in for the host IDE (not the real one).
package com.intellij.lang.javascript.psi.ecma6;

public interface TypeScriptObjectType extends JSTypedEntity, TypeScriptType {}
