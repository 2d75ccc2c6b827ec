/*
 * Drives Extract Component end to end on a small App component built in memory. The app helper
 * builds the file, and extract selects the `<h1>` and runs the registered action. The assertions
 * then read the file's text and what the test project recorded: files written, imports inserted
 * and error hints. The handler takes the name, type, separate-file choice and target path from
 * data-context keys, so those runs show no dialog. The last test builds the dialog itself and
 * drives its fields.
 */
package com.intellij.react

import com.intellij.lang.javascript.psi.JSProperty
import com.intellij.lang.javascript.psi.impl.*
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.MapDataContext
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.PsiNode
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.react.refactoring.extractComponent.ReactExtractComponentDialog
import com.intellij.react.refactoring.extractComponent.ReactExtractComponentHandler
import com.intellij.react.refactoring.extractComponent.ReactExtractComponentHandlerBase
import com.intellij.react.refactoring.extractComponent.ReactExtractComponentHandlerBase.ComponentType
import com.intellij.ui.components.JBCheckBox
import java.awt.Container
import javax.swing.JTextField
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ReactExtractComponentTest {
  /**
   * JUnit's default lifecycle gives each test a fresh instance, so each test starts with its own
   * empty records.
   */
  private val project = Project("extract")

  /** App({ user }) returning `<div><h1 ...>{user.name}</h1></div>`; gives the file and the `<h1>`. */
  private fun app(fileName: String, vararg h1Attributes: PsiNode, userType: String? = null): Pair<JSFileImpl, PsiElement> {
    val parameter = destructuringParam("{ user }")
    // The reference is bound to the property in App's destructuring pattern, so it comes from
    // outside the selection and must reach the new component as a prop.
    val user = ref("user", PsiTreeUtil.findChildOfType(parameter, JSProperty::class.java)!!)
    // With a type set, a TypeScript extraction writes `user: User` into the props type.
    if (userType != null) user.typed(userType)
    val h1 = tag("h1", attr("className", "t"), *h1Attributes, embed(dot(user, "name")))
    // The `<h1>` is returned with the file so a test can select it without searching.
    return jsFile(project, fileName, importDefault("React", "react"), fn("App", params(parameter), block(ret(tag("div", h1))))) to h1
  }

  /** Selects the element and runs the registered action with the test's settings, as the handler reads them in unit-test mode. */
  private fun extract(file: JSFileImpl, selected: PsiElement, type: ComponentType, targetPath: String? = null): String {
    val editor = project.openEditor(file)
    // The selection covers exactly the `<h1>`, which is what the handler extracts.
    editor.selectionModel.setSelection(selected.textRange.startOffset, selected.textRange.endOffset)
    // Settings go in through the test keys instead of a dialog; the separate-file flag is on
    // exactly when a target path is given.
    ActionManager.getAction("ReactExtractComponent")!!.actionPerformed(
      MapDataContext().put(CommonDataKeys.PROJECT, project).put(CommonDataKeys.EDITOR, editor).put(CommonDataKeys.PSI_FILE, file)
        .put(ReactExtractComponentHandlerBase.TEST_NAME_KEY, "Title").put(ReactExtractComponentHandlerBase.TEST_COMPONENT_TYPE_KEY, type)
        .put(ReactExtractComponentHandlerBase.TEST_EXTRACT_TO_SEPARATE_FILE_KEY, targetPath != null)
        .put(ReactExtractComponentHandlerBase.TEST_TARGET_FILE_PATH_KEY, targetPath))
    return file.text
  }

  @Test
  fun `extracts selected JSX into a function component in place`() {
    // Function type with no target path, so the new component is inserted before App and receives
    // user as a prop.
    val (file, h1) = app("App.jsx")
    assertEquals("""
      import React from "react";
      function Title(props) { return <h1 className="t">{props.user.name}</h1>; }
      function App({ user }) { return <div><Title user={user}/></div>; }
    """.trimIndent(), extract(file, h1, ComponentType.Function))
  }

  @Test
  fun `class type, separate file, key prop, typed props, and a selection without JSX`() {
    val (classFile, classH1) = app("Class.jsx")
    // A class component reads the same value as `this.props.user.name`.
    assertTrue(extract(classFile, classH1, ComponentType.Class)
                 .contains("class Title extends React.Component { render() { return <h1 className=\"t\">{this.props.user.name}</h1>; } }"))

    val (sourceFile, sourceH1) = app("src/Source.jsx")
    // The target lies beside the source in src, so the new file is written there as a default
    // export and the source gains an import.
    val target = project.basePath + "/src/Title.jsx"
    assertTrue(extract(sourceFile, sourceH1, ComponentType.Function, target).contains("<div><Title user={user}/></div>"))
    assertEquals("export default function Title(props) { return <h1 className=\"t\">{props.user.name}</h1>; }", project.files[target]!!.text)
    assertEquals(listOf("Title from Title.jsx into Source.jsx"), project.importsInserted)

    // The key attribute stays on the usage with its own value.
    val (keyFile, keyH1) = app("Key.jsx", attr("key", dot(ref("user"), "id")))
    assertTrue(extract(keyFile, keyH1, ComponentType.Function).contains("<div><Title key={user.id}user={user}/></div>"))

    // In a .tsx file the props parameter gets an inline type built from the known type of user.
    val (typedFile, typedH1) = app("Typed.tsx", userType = "User")
    assertTrue(extract(typedFile, typedH1, ComponentType.Function).contains("function Title(props: {user: User}) {"))

    val (plainFile, plainH1) = app("Plain.jsx")
    val before = plainFile.text
    val editor = project.openEditor(plainFile)
    // The `user.name` inside the `{}` of the `<h1>`, which is not JSX, so extraction must refuse.
    val name = plainH1.children.last().children.single()
    editor.selectionModel.setSelection(name.textRange.startOffset, name.textRange.endOffset)
    // Run on the handler directly: it refuses with an error hint and leaves the file's text
    // unchanged.
    ReactExtractComponentHandler().invoke(project, editor, plainFile, MapDataContext())
    assertEquals(listOf("Select a JSX expression to extract"), project.errorHints)
    assertEquals(before, plainFile.text)
  }

  /**
   * Searches a Swing container depth-first, returning the first component of the given class and
   * looking into nested containers along the way.
   */
  private fun <T> Container.find(cls: Class<T>): T? = components.firstNotNullOfOrNull { if (cls.isInstance(it)) cls.cast(it) else (it as? Container)?.find(cls) }

  @Test
  fun `dialog validates the name and the path, and remembers the type and the separate-file choice`() {
    val (file, _) = app("src/Dialog.jsx")
    // Each call builds a new dialog, which starts from the remembered settings.
    fun dialog() = ReactExtractComponentDialog(project, ReactExtractComponentHandlerBase.createNameValidator(file), "NewComponent", file)
    // Resets the remembered type so the first dialog starts on Function whatever earlier tests
    // chose.
    ReactExtractComponentHandlerBase.setLastComponentType(ComponentType.Function)

    val first = dialog()
    assertEquals("NewComponent", first.selectedName)
    assertEquals(ComponentType.Function, first.selectedType)
    val name = first.preferredFocusedComponent as JTextField
    val separate = first.contentPanel.find(JBCheckBox::class.java)!!
    separate.doClick()
    name.text = "Title"
    assertEquals(project.basePath + "/src/Title.jsx", first.targetFilePath)
    name.text = "1st"
    // clickOk gives the validation message, or null once the input passes; an invalid input leaves
    // the dialog open.
    assertEquals("'1st' is not a valid component name", first.clickOk()?.message)
    name.text = "App"
    // A name already declared in the file is refused.
    assertEquals("App is already defined", first.clickOk()?.message)
    name.text = "Title"
    first.contentPanel.find(TextFieldWithBrowseButton::class.java)!!.setText(" ")
    // A blank target path is refused, with the field's label as the message.
    assertEquals("Target file:", first.clickOk()?.message)
    assertFalse(first.isOK)
    first.contentPanel.find(TextFieldWithBrowseButton::class.java)!!.setText(project.basePath + "/src/Title.jsx")
    assertNull(first.clickOk())
    assertTrue(first.isOK)

    // A new dialog starts with the separate-file box on, remembered from the dialog accepted
    // above.
    assertTrue(dialog().isExtractToSeparateFile)
  }
}
