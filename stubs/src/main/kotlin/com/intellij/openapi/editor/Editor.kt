// Stand-in for the host IDE (not the real one): an editor on a file and the file's document.
package com.intellij.openapi.editor

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.impl.PsiFileImpl

/** A file's text as the editor sees it; setting it puts the new text in the file's tree. */
class Document(val file: PsiFile) {
  val text: String get() = file.text
  val textLength: Int get() = text.length
  fun setText(text: String) = (file as PsiFileImpl).setContentText(text)
}

class SelectionModel {
  var selectionStart = 0
  var selectionEnd = 0
  fun setSelection(start: Int, end: Int) { selectionStart = start; selectionEnd = end }
}

class CaretModel { var offset = 0 }

class Editor(val project: Project, val file: PsiFile) {
  val document: Document get() = file.fileDocument
  val selectionModel = SelectionModel()
  val caretModel = CaretModel()
}
