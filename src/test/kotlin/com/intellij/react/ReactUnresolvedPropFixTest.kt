/*
 * Checks the quick fix for a JSX attribute that the target component does not declare.
 * fixAttribute hands the tag and attribute name to every registered unknown-attribute provider,
 * which records problems in a holder. It then applies each recorded fix and waits for the
 * project's jobs, so file text is read only after the edit lands. button builds a file with a
 * props interface, a component destructuring it, and a usage passing a known, a numeric and a bare
 * attribute.
 */
package com.intellij.react

import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.codeInspection.htmlInspections.XmlUnknownAttributeQuickFixProvider
import com.intellij.lang.javascript.psi.ecma6.impl.JSXXmlLiteralExpressionImpl
import com.intellij.lang.javascript.psi.impl.*
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.react.fix.ReactUnresolvedPropFix
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ReactUnresolvedPropFixTest {
  private val project = Project("props")

  /** Runs the registered providers on the tag's attribute, applies the fix they register and waits for it. */
  private fun fixAttribute(tag: JSXXmlLiteralExpressionImpl, name: String): ProblemsHolder {
    val holder = ProblemsHolder(tag.containingFile!!)
    XmlUnknownAttributeQuickFixProvider.EP_NAME.extensionList.forEach { it.getOrRegisterAttributeFixes(tag, name, holder, true) }
    // Every fix of every recorded problem is applied, so a later call on the same tag edits the
    // file again; the tests rely on this to add props one after another.
    holder.results.forEach { problem -> problem.fixes.forEach { it.applyFix(project, problem) } }
    project.waitForJobs()
    return holder
  }

  private fun button(fileName: String): Pair<JSFileImpl, JSXXmlLiteralExpressionImpl> {
    val props = iface("ButtonProps", "label: string")
    val button = fn("Button", params(destructuringParam("{ label }", typeRef("ButtonProps", props))), block(ret(tag("b", embed(ref("label"))))))
    // resolvesTo links the tag to the Button function so the fix can reach the component; size
    // carries the literal 3 and disabled has no value.
    val usage = tag("Button", attr("label", "x"), attr("size", lit("3")), attr("disabled"), resolvesTo = listOf(button))
    return jsFile(project, fileName, props, button, const("App", arrow(params(), usage))) to usage
  }

  @Test
  fun `adds an unknown attribute to the component's props type and parameter`() {
    val (file, usage) = button("Button.tsx")
    val problem = fixAttribute(usage, "size").results.single()
    fixAttribute(usage, "disabled")

    assertEquals("Property 'size' is not declared in the component's props", problem.descriptionTemplate)
    // Each new member is optional and also joins the destructuring pattern; its type comes from
    // the value, so {3} gives number and the bare disabled gives boolean.
    assertEquals("""
      interface ButtonProps { label: string, size?: number, disabled?: boolean }
      function Button({ label, size, disabled }: ButtonProps) { return <b>{label}</b>; }
      const App = () => <Button label="x" size={3} disabled />;
    """.trimIndent(), file.text)
    // navigatedTo records where the fix moved the user, here the interface line holding the new
    // member.
    assertTrue(project.navigatedTo.first().text.contains("size?: number"))
  }

  @Test
  fun `creates a missing props type, skips JavaScript and reports a missing component`() {
    // Card has no parameter, so the expected result shows both a new CardProps interface and a
    // typed destructuring parameter; string values give string members.
    val card = fn("Card", params(), block(ret(tag("div"))))
    val usage = tag("Card", attr("title", "t"), attr("subtitle", "s"), resolvesTo = listOf(card))
    val file = jsFile(project, "Card.tsx", card, const("App", arrow(params(), usage)))
    fixAttribute(usage, "title")
    fixAttribute(usage, "subtitle")
    assertEquals("""
      interface CardProps { title?: string, subtitle?: string }
      function Card({ title, subtitle }: CardProps) { return <div />; }
    """.trimIndent(), file.text.substringBefore("\nconst App"))

    // The .jsx name gives an untyped dialect; there no problem is registered and the text must
    // stay exactly as before.
    val (jsFile, jsUsage) = button("Button.jsx")
    val before = jsFile.text
    assertTrue(fixAttribute(jsUsage, "size").results.isEmpty())
    assertEquals(before, jsFile.text)

    // Missing resolves to nothing. The fix is built directly rather than through a provider, and
    // applying it must show an error hint and leave the file unchanged.
    val unknown = tag("Missing", attr("size", lit("3")))
    val missingFile = jsFile(project, "Missing.tsx", const("App", arrow(params(), unknown)))
    val attribute = unknown.getAttribute("size") as PsiElement
    ReactUnresolvedPropFix(unknown.getAttribute("size")!!).applyFix(project, ProblemDescriptor(attribute, "", null, emptyList()))
    assertEquals(listOf("Cannot find the component's declaration"), project.errorHints)
    assertEquals("const App = () => <Missing size={3} />;", missingFile.text)
  }
}
