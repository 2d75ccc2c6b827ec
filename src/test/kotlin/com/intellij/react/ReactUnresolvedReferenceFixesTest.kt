/*
 * Checks the fixes offered for an unresolved name inside a React component: declaring it as a prop
 * or as useState state, or creating the component an unknown tag names. It also checks the rule
 * for what counts as a hook call. fixes gathers the quick fixes of every registered
 * unresolved-reference provider. apply opens the file in an editor, so caret moves can be checked,
 * runs the single fix of the requested class and waits for the project's jobs before the text is
 * read. title() yields a fresh reference node for each fixture rather than sharing one.
 */
package com.intellij.react

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.lang.javascript.inspections.JSUnresolvedReferenceQuickFixProvider
import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.impl.*
import com.intellij.openapi.project.Project
import com.intellij.psi.impl.PsiNode
import com.intellij.react.fix.ReactUnresolvedReferenceToPropFix
import com.intellij.react.fix.ReactUnresolvedReferenceToStateFix
import com.intellij.react.refactoring.extractComponent.ReactExtractComponentHandlerBase
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ReactUnresolvedReferenceFixesTest {
  private val project = Project("refs")

  private fun fixes(reference: JSReferenceExpressionImpl): List<LocalQuickFix> =
    JSUnresolvedReferenceQuickFixProvider.EP_NAME.extensionList.flatMap { it.getQuickFixes(reference) }

  /** Opens the file in an editor, applies the registered fix of the given class and waits for it. */
  private inline fun <reified T : LocalQuickFix> apply(file: JSFileImpl, reference: JSReferenceExpressionImpl) {
    project.openEditor(file)
    // single() fails the test if the providers offer no fix of type T or more than one.
    fixes(reference).filterIsInstance<T>().single().applyFix(project, ProblemDescriptor(reference, "", null, emptyList()))
    project.waitForJobs()
  }

  /**
   * The builder receives a type reference to the given interface, so the component's parameter or
   * class type argument points at it.
   */
  private fun cardFile(name: String, props: TypeScriptInterfaceImpl, component: (TypeScriptSingleTypeImpl) -> PsiNode) =
    jsFile(project, name, props, component(typeRef("CardProps", props)))

  private fun title() = ref("title")

  @Test
  fun `declares a reference as a prop`() {
    val title = title()
    val props = iface("CardProps", "id: number")
    val file = cardFile("Card.tsx", props) { fn("Card", params(param("props", it)), block(ret(tag("div", embed(title))))) }
    // In a .tsx file both fixes are offered, prop first, and each name carries the reference and
    // the component.
    assertEquals(listOf("Declare 'title' as a prop of 'Card'", "Declare 'title' as a state of 'Card'"), fixes(title).map { it.getName() })

    apply<ReactUnresolvedReferenceToPropFix>(file, title)
    // With a plain props parameter the new member is an optional string, and the bare title is
    // rewritten as props.title.
    assertEquals("""
      interface CardProps { id: number, title?: string }
      function Card(props: CardProps) { return <div>{props.title}</div>; }
    """.trimIndent(), file.text)
  }

  private fun counter(fileName: String): Pair<JSFileImpl, JSReferenceExpressionImpl> {
    val count = ref("count")
    // useState comes before useEffect, so the new state must go after useEffect, the last hook
    // call, and before the return.
    val body = block(const("[n, setN]", call(ref("useState"), lit("0"))), stmt(call(ref("useEffect"), arrow(params(), block()))), ret(tag("div", embed(count))))
    return jsFile(project, fileName, fn("Counter", params(), body)) to count
  }

  @Test
  fun `declares a reference as state after the last hook call`() {
    val (file, count) = counter("Counter.tsx")
    apply<ReactUnresolvedReferenceToStateFix>(file, count)

    val state = "const [count, setCount] = useState<string | undefined>()"
    // In TSX the new state gets the type argument string | undefined and no initial value; the
    // caret lands at the start of the new declaration.
    assertTrue(file.text.contains("useEffect(() => {  });\n$state return <div>{count}</div>;"), file.text)
    assertEquals(file.text.indexOf(state), project.editors.single().caretModel.offset)
  }

  @Test
  fun `state goes into the component's own body, not an outer function's or a callback's`() {
    val count = ref("count")
    // Counter is nested in App and holds the reference, so the declaration must land in Counter's
    // block, not App's.
    val nested = jsFile(project, "Nested.jsx", fn("App", params(), block(fn("Counter", params(), block(ret(tag("div", embed(count))))), ret(tag("Counter")))))
    apply<ReactUnresolvedReferenceToStateFix>(nested, count)
    assertEquals("function App() { function Counter() { \nconst [count, setCount] = useState()return <div>{count}</div>; } return <Counter />; }", nested.text)

    val label = ref("label")
    // label is used inside the map callback, which is not a component, so the state must go into
    // List; List's arrow has an expression body, so the expected text shows it turned into a block
    // with a return.
    val item = arrow(params(param("item")), block(ret(tag("li", embed(label)))))
    val list = jsFile(project, "List.jsx", const("List", arrow(params(), tag("ul", embed(call(dot(ref("items"), "map"), item))))))
    apply<ReactUnresolvedReferenceToStateFix>(list, label)
    assertTrue(list.text.startsWith("const List = () => {\nconst [label, setLabel] = useState()return<ul>"), list.text)
  }

  @Test
  fun `prop fix branches - class component, destructured parameter, name taken - and state in JSX and in an arrow's expression body`() {
    val inClass = title()
    val classProps = iface("CardProps", "id: number")
    val classFile = cardFile("ClassCard.tsx", classProps) {
      cls("Card", "React.Component", it, method("render", params(), block(ret(tag("div", embed(inClass))))))
    }
    // A class component gets one fix only, the prop fix applied next, and the reference becomes
    // this.props.title.
    assertEquals(1, fixes(inClass).size)
    apply<ReactUnresolvedReferenceToPropFix>(classFile, inClass)
    assertTrue(classFile.text.startsWith("interface CardProps { id: number, title?: string }\nclass Card extends React.Component<CardProps> { render() { return <div>{this.props.title}</div>; } }"), classFile.text)

    val destructured = title()
    val destructuredFile = cardFile("Destructured.tsx", iface("CardProps", "id: number")) {
      // With a destructured parameter the new name is added to the pattern and the reference stays
      // bare.
      fn("Card", params(destructuringParam("{ id }", it)), block(ret(tag("div", embed(destructured)))))
    }
    apply<ReactUnresolvedReferenceToPropFix>(destructuredFile, destructured)
    assertTrue(destructuredFile.text.endsWith("function Card({ id, title }: CardProps) { return <div>{title}</div>; }"), destructuredFile.text)

    val taken = title()
    // title is already a member, so the new prop is named title1 and the reference is renamed to
    // match.
    val takenFile = cardFile("Taken.tsx", iface("CardProps", "title: string")) {
      fn("Card", params(param("props", it)), block(ret(tag("div", embed(taken)))))
    }
    apply<ReactUnresolvedReferenceToPropFix>(takenFile, taken)
    assertEquals("interface CardProps { title: string, title1?: string }\nfunction Card(props: CardProps) { return <div>{props.title1}</div>; }", takenFile.text)

    val (jsxFile, count) = counter("Counter.jsx")
    // In a .jsx file only one fix is offered, and the state is declared without a type argument.
    assertEquals(1, fixes(count).size)
    apply<ReactUnresolvedReferenceToStateFix>(jsxFile, count)
    assertTrue(jsxFile.text.contains("const [count, setCount] = useState()"), jsxFile.text)

    val on = ref("on")
    // on is an attribute value in an arrow's expression body; the expected state type is unknown |
    // undefined and the body becomes a block.
    val toggleFile = jsFile(project, "Toggle.tsx", const("Toggle", arrow(params(), tag("input", attr("checked", on)))))
    apply<ReactUnresolvedReferenceToStateFix>(toggleFile, on)
    assertEquals("const Toggle = () => {\nconst [on, setOn] = useState<unknown | undefined>()return<input checked={on} />};", toggleFile.text)
  }

  @Test
  fun `no fix outside a component, and a hint when the component is gone`() {
    val outside = title()
    // helper is not treated as a component, so no fix is offered for a reference in it.
    jsFile(project, "util.tsx", fn("helper", params(), block(ret(outside))))
    assertTrue(fixes(outside).isEmpty())

    val detached = title()
    val file = jsFile(project, "Detached.tsx", stmt(detached))
    project.openEditor(file)
    // The fix is built by hand with a component name, but the reference sits in a bare statement
    // with no function around it, so applying it must show the error hint.
    ReactUnresolvedReferenceToStateFix(detached, "Card").applyFix(project, ProblemDescriptor(detached, "", null, emptyList()))
    project.waitForJobs()
    assertEquals(listOf("Cannot find the component's declaration"), project.errorHints)
  }

  @Test
  fun `a hook call is one made unconditionally in a block, or any call to use that initializes a variable`() {
    // isHookCall is an extension declared in ReactComponentContentUtil, so it is called inside
    // with().
    fun isHook(call: JSCallExpression) = with(ReactComponentContentUtil) { call.isHookCall() }
    val plain = call(ref("useState"), lit("0"))
    val inCondition = call(ref("useState"), lit("1"))
    val inAnd = call(ref("useMemo"))
    val inJsx = call(ref("useContext"))
    val notHookName = call(ref("user"))
    val use = call(ref("use"), ref("ctx"))
    // Per the assertions, plain counts because it is a direct statement of the component's block.
    // Calls under if, on the right of &&, or inside JSX do not count; user is not a hook name; a
    // useState at file top level does not count; use initializing a variable counts even at top
    // level.
    val body = block(stmt(plain), ifStmt(ref("ok"), block(stmt(inCondition))), stmt(and(ref("ok"), inAnd)), stmt(notHookName), ret(tag("div", embed(inJsx))))
    val topLevel = call(ref("useState"))
    jsFile(project, "Hooks.jsx", fn("Hooks", params(), body), stmt(topLevel), const("x", use))

    assertTrue(isHook(plain))
    assertTrue(isHook(use))
    listOf(inCondition, inAnd, inJsx, notHookName, topLevel).forEach { assertFalse(isHook(it), it.text) }
  }

  @Test
  fun `an unknown component tag gets a fix that creates the component`() {
    // The last chosen component type is shared state that decides the shape of the created
    // component, so it is set before each case: Function here, Class below.
    ReactExtractComponentHandlerBase.setLastComponentType(ReactExtractComponentHandlerBase.ComponentType.Function)
    val avatar = tag("Avatar", attr("size", lit("2")), tag("img"))
    val file = jsFile(project, "App.tsx", fn("App", params(), block(ret(avatar))))
    // The fix is requested on the tag's name reference, not on the tag itself.
    val name = avatar.children.filterIsInstance<JSReferenceExpressionImpl>().single()
    apply<LocalQuickFix>(file, name)

    // Props come from the attributes and the children: size={2} gives number and the nested img
    // gives children: ReactNode. The new function goes above App and returns null.
    assertEquals("""
      function Avatar(props: {size: number,children: ReactNode}) { return null; }
      function App() { return <Avatar size={2}><img /></Avatar>; }
    """.trimIndent(), file.text)

    ReactExtractComponentHandlerBase.setLastComponentType(ReactExtractComponentHandlerBase.ComponentType.Class)
    val todo = tag("TodoItem", attr("text", "milk"), attr("done", lit("false")))
    // The file imports React by default, and the expected class extends React.Component with an
    // inline props type: text gives string and false gives boolean.
    val list = jsFile(project, "List.tsx", importDefault("React", "react"), fn("List", params(), block(ret(todo))))
    apply<LocalQuickFix>(list, todo.children.filterIsInstance<JSReferenceExpressionImpl>().single())
    assertTrue(list.text.contains("class TodoItem extends React.Component<{ text: string, done: boolean }> {"), list.text)
  }
}
