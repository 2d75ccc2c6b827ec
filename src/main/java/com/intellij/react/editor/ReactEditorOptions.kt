/*
 * Keeps the React editor settings for the whole application and persists them in editor.xml. The
 * component serves as its own state object: getState returns itself and loadState copies fields
 * into it.
 */
package com.intellij.react.editor

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.SettingsCategory
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.util.application
import com.intellij.util.xmlb.XmlSerializerUtil

@State(name = "ReactEditorOptions", storages = [Storage("editor.xml")], category = SettingsCategory.CODE)
class ReactEditorOptions : PersistentStateComponent<ReactEditorOptions> {
  var convertHtmlToReactJsx: Boolean = true

  override fun getState(): ReactEditorOptions {
    return this
  }

  override fun loadState(state: ReactEditorOptions) {
    XmlSerializerUtil.copyBean(state, this)
  }

  override fun noStateLoaded() {
    // With no stored settings, defaults are copied from a fresh instance, so convertHtmlToReactJsx
    // starts as true.
    loadState(ReactEditorOptions())
  }

  companion object {
    @JvmStatic
    fun getInstance(): ReactEditorOptions {
      return application.service()
    }
  }
}
