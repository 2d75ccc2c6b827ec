// Stand-in for the host IDE (not the real one).
package com.intellij.lang.ecmascript6.psi;

public interface ES6ImportDeclaration extends ES6ImportExportDeclaration {
  ES6ImportSpecifier[] getImportSpecifiers();
  ES6ImportedBinding[] getImportedBindings();
}
