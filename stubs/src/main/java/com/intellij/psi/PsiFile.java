// Stand-in for the host IDE (not the real one).
package com.intellij.psi;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.vfs.VirtualFile;

public interface PsiFile extends PsiElement {
  PsiFile[] EMPTY_ARRAY = new PsiFile[0];
  VirtualFile getVirtualFile();
  String getName();
  Document getFileDocument();
}
