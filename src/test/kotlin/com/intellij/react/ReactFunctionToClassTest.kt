/*
 * Runs the registered Convert to Class Component action with the caret on the first `Hello` in the
 * file, on function components built in memory, and compares the file's whole text afterward. The
 * test project also records the command name, error hints and inserted imports, and the tests
 * check those. The last case checks that the action is disabled on a function that isn't a
 * component.
 */
package com.intellij.react

import com.intellij.lang.javascript.psi.impl.*
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.MapDataContext
import com.intellij.openapi.project.Project
import com.intellij.psi.impl.PsiNode
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test

class ReactFunctionToClassTest {
  private val project = Project("classes")
  /**
   * Looked up by its registered id, so the tests go through the same action the editor uses.
   */
  private val action = ActionManager.getAction("ReactFunctionToClassComponent")!!

  /** Runs the registered action with the caret on the component's name; gives the file's text after. */
  private fun convert(fileName: String, vararg statements: PsiNode): String {
    val file = jsFile(project, fileName, *statements)
    // The caret goes on the first occurrence of Hello, which is inside the component's name.
    val editor = project.openEditor(file, file.text.indexOf("Hello"))
    action.actionPerformed(MapDataContext().put(CommonDataKeys.PROJECT, project).put(CommonDataKeys.EDITOR, editor).put(CommonDataKeys.PSI_FILE, file))
    return file.text
  }

  @Test
  fun `converts a function component to a class component`() {
    val props = param("props")
    // The `props` reference is bound to the parameter, so `props.name` becomes `this.props.name`;
    // `g` is a local variable and stays as written.
    val hello = fn("Hello", params(props), block(const("g", lit("\"Hi\"")), ret(tag("h1", embed(ref("g")), text(" "), embed(dot(ref("props", props), "name"))))))

    assertEquals("""
      import React from "react";
      class Hello extends React.Component { render() { const g = "Hi"; return <h1>{g} {this.props.name}</h1>; } }
    """.trimIndent(), convert("App.jsx", importDefault("React", "react"), hello))
    // The whole rewrite is recorded as one command carrying the refactoring's title.
    assertEquals(listOf("Convert to Class Component"), project.commands)
  }

  @Test
  fun `hooks refuse, destructured props, expression bodies, TypeScript props with React installed, and non-components`() {
    val withHook = fn("Hello", params(), block(const("[n, setN]", call(ref("useState"), lit("0"))), ret(tag("b", embed(ref("n"))))))
    val hookText = "function Hello() { const [n, setN] = useState(0); return <b>{n}</b>; }"
    // A hook call leaves the file unchanged, and the error hint names the hook.
    assertEquals(hookText, convert("Hook.jsx", withHook))
    assertEquals(listOf("The component calls the hook 'useState', which can't be used in a class component"), project.errorHints)

    // Destructured props become a const destructuring of this.props at the start of render(), with
    // defaults kept.
    assertEquals("class Hello extends Component { render() { const { name, size = 2 } = this.props; return <b>{name}</b>; } }",
                 convert("Destructured.jsx", fn("Hello", params(destructuringParam("{ name, size = 2 }")), block(ret(tag("b", embed(ref("name"))))))))

    val props = param("props")
    // An exported arrow held by a variable is replaced along with its whole statement, keeping
    // `export`, and its expression body becomes a return.
    assertEquals("export class Hello extends Component { render() { return <b>{this.props.name}</b>; } }",
                 convert("Arrow.jsx", JSVarStatementImpl("export const ", JSVariableImpl(identifier("Hello"), " = ", arrow(params(props), tag("b", embed(dot(ref("props", props), "name"))))), ";")))

    // React's type declarations under node_modules give the import step a source for Component.
    jsFile(project, "node_modules/react/index.d.ts")
    val typed = param("props", typeRef("HelloProps"))
    // The parameter's type annotation becomes Component's type argument.
    assertEquals("class Hello extends Component<HelloProps> { render() { return <b>{this.props.name}</b>; } }",
                 convert("Typed.tsx", fn("Hello", params(typed), block(ret(tag("b", embed(dot(ref("props", typed), "name"))))))))
    assertEquals(listOf("Component from index.d.ts into Typed.tsx"), project.importsInserted)

    val helper = jsFile(project, "helper.jsx", fn("Hello", params(), block(ret(lit("1")))))
    // Offset 10 falls inside the name Hello; the function returns a number, is not a component,
    // and so the action is disabled.
    val editor = project.openEditor(helper, 10)
    assertFalse(action.isEnabled(MapDataContext().put(CommonDataKeys.EDITOR, editor).put(CommonDataKeys.PSI_FILE, helper)))
  }
}
