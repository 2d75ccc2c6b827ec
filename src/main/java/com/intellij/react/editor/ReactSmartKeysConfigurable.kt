/*
 * A settings page with one checkbox bound to convertHtmlToReactJsx on the shared
 * ReactEditorOptions service. Changes made here are read by the paste provider.
 */
package com.intellij.react.editor

import com.intellij.openapi.options.BeanConfigurable
import com.intellij.openapi.options.SearchableConfigurable
import com.intellij.react.ReactBundle

internal class ReactSmartKeysConfigurable : BeanConfigurable<ReactEditorOptions>(ReactEditorOptions.getInstance()), SearchableConfigurable {
  init {
    checkBox(ReactBundle.message("react.convert.html.attributes.to.react"), instance::convertHtmlToReactJsx)
  }

  /**
   * A stable id that lets settings search and navigation find this page.
   */
  override fun getId(): String = "editor.preferences.reactOptions"

  override fun getDisplayName(): String = ReactBundle.message("react.smart.keys.configurable.display.name")
}
