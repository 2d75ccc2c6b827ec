/*
 * Checks three things. Pasting HTML into JSX renames attributes to their JSX names. Nothing is
 * renamed when the file already uses `class` or when the setting is off. The settings page and
 * ReactEditorOptions keep the setting. paste places a label inside App's `<div>` and calls the JSX
 * copy-paste tag processor on it, as the host does after a paste.
 */
package com.intellij.react

import com.intellij.lang.javascript.frameworks.jsx.JSXCopyPasteTagProcessor
import com.intellij.lang.javascript.psi.impl.*
import com.intellij.openapi.extensions.PluginLoader
import com.intellij.openapi.options.BeanConfigurable
import com.intellij.openapi.options.SearchableConfigurable
import com.intellij.openapi.project.Project
import com.intellij.psi.impl.PsiNode
import com.intellij.react.editor.ReactEditorOptions
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ReactPasteTest {
  private val project = Project("paste")
  /**
   * The label as HTML; tests expect exactly this text when nothing is renamed.
   */
  private val html = """<label class="title" for="name" onclick="go()" tabindex="1">Name</label>"""

  private fun label() = tag("label", attr("class", "title"), attr("for", "name"), attr("onclick", "go()"), attr("tabindex", "1"), text("Name"))

  /** Pastes the label into `<div>` of App.jsx, after the given statements, as the host's paste processor does. */
  private fun paste(vararg before: PsiNode): String {
    val pasted = label()
    val file = jsFile(project, "App.jsx", *before, const("App", arrow(params(), tag("div", pasted))))
    JSXCopyPasteTagProcessor().processPaste(label(), pasted)
    // The file's text is read after the processor runs, so it shows any renaming done in place.
    return file.text
  }

  /**
   * The settings page is found as the only application configurable extension the plugin
   * registers.
   */
  private fun page() = PluginLoader.extensions("com.intellij.applicationConfigurable").single() as BeanConfigurable<*>

  @AfterEach
  fun restoreSetting() {
    // The setting lives on an application-wide instance, so each test turns it back on to keep the
    // tests independent.
    ReactEditorOptions.getInstance().convertHtmlToReactJsx = true
  }

  @Test
  fun `pasted HTML gets JSX attribute names`() {
    // class, for, onclick and tabindex become className, htmlFor, onClick and tabIndex, while
    // values and content stay.
    assertTrue(paste().contains("""<label className="title" htmlFor="name" onClick="go()" tabIndex="1">Name</label>"""))
  }

  @Test
  fun `nothing is renamed in a file that uses class, nor with the setting turned off on its page`() {
    // The file already has a `class` attribute, so the pasted label keeps its HTML names.
    assertTrue(paste(const("Old", tag("p", attr("class", "x")))).contains(html))

    val page = page()
    page.createComponent()
    page.checkBoxes.single().isSelected = false
    // Applying the page writes the unchecked box into the setting, which turns renaming off for
    // the paste below.
    page.apply()
    assertTrue(paste().contains(html))
  }

  @Test
  fun `the page binds its check box to the setting, which is on by default`() {
    val options = ReactEditorOptions().apply { convertHtmlToReactJsx = false }
    // With no saved state the setting goes back to on, whatever the instance held before.
    options.noStateLoaded()
    assertTrue(options.convertHtmlToReactJsx)
    // Loaded state replaces the current value.
    options.loadState(ReactEditorOptions().apply { convertHtmlToReactJsx = false })
    assertFalse(options.convertHtmlToReactJsx)

    val page = page()
    assertEquals("editor.preferences.reactOptions", (page as SearchableConfigurable).getId())
    page.createComponent()
    val box = page.checkBoxes.single()
    assertEquals("Convert HTML attribute names to JSX when pasting into JSX", box.text)
    box.isSelected = false
    // Unchecking the box marks the page modified; reset then takes the box's state back from the
    // setting and clears the modification.
    assertTrue(page.isModified())
    page.reset()
    assertTrue(box.isSelected)
    assertFalse(page.isModified())
    box.isSelected = false
    page.apply()
    assertFalse(ReactEditorOptions.getInstance().convertHtmlToReactJsx)
  }
}
