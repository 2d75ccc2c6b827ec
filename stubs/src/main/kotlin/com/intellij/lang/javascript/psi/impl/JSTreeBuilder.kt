// Stand-in for the host IDE (not the real one): builds a file's tree by hand where the host would parse its text,
// laid out with single spaces. What the host would compute (what a reference resolves to, an expression's type) is
// attached by the caller.
package com.intellij.lang.javascript.psi.impl

import com.intellij.lang.javascript.psi.ecma6.impl.JSXXmlLiteralExpressionImpl
import com.intellij.lang.javascript.psi.types.JSTypeImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.LeafPsiElement
import com.intellij.psi.impl.PsiNode
import com.intellij.psi.xml.XmlTokenType

private fun join(items: Array<out Any>, separator: String): Array<Any> =
  items.flatMapIndexed { i, item -> if (i == 0) listOf(item) else listOf(separator, item) }.toTypedArray()

/** A project file at the given path below the project's folder, one statement a line. */
fun jsFile(project: Project, path: String, vararg statements: PsiNode): JSFileImpl =
  JSFileImpl(path.substringAfterLast('/'), project, *join(statements, "\n")).also {
    it.virtualFileOrNull = VirtualFile(project.basePath + "/" + path)
    project.files[project.basePath + "/" + path] = it
  }

fun <T : JSNode> T.typed(typeText: String): T = apply { jsType = JSTypeImpl(typeText) }

fun ref(name: String, vararg resolvesTo: PsiElement) =
  JSReferenceExpressionImpl(if (name == "this") JSThisExpressionImpl() else identifier(name)).apply { this.resolvesTo = resolvesTo.toList() }

fun dot(qualifier: PsiNode, name: String) = JSReferenceExpressionImpl(qualifier, ".", identifier(name))

fun lit(text: String) = JSLiteralExpressionImpl(text)

fun call(callee: PsiNode, vararg arguments: PsiNode) = JSCallExpressionImpl(callee, JSArgumentListImpl("(", *join(arguments, ", "), ")"))

fun params(vararg parameters: PsiNode) = JSParameterListImpl("(", *join(parameters, ", "), ")")

fun param(name: String, type: PsiNode? = null) = JSParameterImpl(identifier(name), type?.let { ": " }, type)

/** `{ a, b = 1 }` as a parameter, with an optional type. */
fun destructuringParam(pattern: String, type: PsiNode? = null) =
  JSDestructuringParameterImpl(JSTextHolders.destructuring(pattern), type?.let { ": " }, type)

fun typeRef(name: String, vararg resolvesTo: PsiElement) = TypeScriptSingleTypeImpl(ref(name, *resolvesTo))

fun fn(name: String, parameters: JSParameterListImpl, body: PsiNode) = JSFunctionImpl("function ", identifier(name), parameters, " ", body)

fun arrow(parameters: JSParameterListImpl, body: PsiNode) = JSFunctionExpressionImpl(parameters, " => ", body)

fun method(name: String, parameters: JSParameterListImpl, body: PsiNode) = JSFunctionImpl(identifier(name), parameters, " ", body)

fun block(vararg statements: PsiNode) = JSBlockStatementImpl("{ ", *join(statements, " "), " }")

fun ret(expression: PsiNode) = JSReturnStatementImpl("return ", expression, ";")

fun stmt(expression: PsiNode) = JSExpressionStatementImpl(expression, ";")

fun ifStmt(condition: PsiNode, body: PsiNode) = JSIfStatementImpl("if (", condition, ") ", body)

fun and(left: PsiNode, right: PsiNode) = JSBinaryExpressionImpl(left, " && ", right)

/** `const name = initializer;`; a name such as `[n, setN]` is a destructuring. */
fun const(name: String, initializer: PsiNode) =
  JSVarStatementImpl("const ", JSVariableImpl(if (name.first().isLetter()) identifier(name) else name, " = ", initializer), ";")

fun iface(name: String, vararg signatures: String) =
  TypeScriptInterfaceImpl("interface ", identifier(name), " ", JSTextHolders.objectType(signatures.joinToString(", ", "{ ", " }")))

fun cls(name: String, base: String, typeArgument: PsiNode?, vararg members: PsiNode) = JSClassImpl(
  "class ", identifier(name), " extends ",
  JSReferenceListImpl(JSReferenceListMemberImpl(JSReferenceExpressionImpl(base), typeArgument?.let { TypeScriptTypeArgumentListImpl("<", it, ">") })),
  " { ", *join(members, " "), " }")

fun importDefault(binding: String, module: String) = ES6ImportDeclarationImpl("import ", ES6ImportedBindingImpl(binding), " from \"$module\";")

fun exportDefault(declaration: PsiNode) = ES6ExportDefaultAssignmentImpl("export default ", declaration)

/** A JSX tag: attributes first, then children; without children it closes itself. A component's name is a reference. */
fun tag(name: String, vararg parts: PsiNode, resolvesTo: List<PsiElement> = emptyList()): JSXXmlLiteralExpressionImpl {
  val nameNode = if (name.first().isLowerCase()) LeafPsiElement(XmlTokenType.XML_NAME, name) else ref(name, *resolvesTo.toTypedArray())
  val attributes = parts.filterIsInstance<XmlAttributeImpl>().flatMap { listOf(" ", it) }
  val children = parts.filter { it !is XmlAttributeImpl }
  return if (children.isEmpty()) JSXXmlLiteralExpressionImpl("<", nameNode, *attributes.toTypedArray(), " />")
  else JSXXmlLiteralExpressionImpl("<", nameNode, *attributes.toTypedArray(), ">", *children.toTypedArray(), "</$name>")
}

/** An attribute: a String value is quoted, a node is embedded as `{node}`, null leaves the attribute bare. */
fun attr(name: String, value: Any? = null) = XmlAttributeImpl(LeafPsiElement(XmlTokenType.XML_NAME, name), *when (value) {
  null -> emptyArray()
  is String -> arrayOf("=", XmlAttributeValueImpl.quoted(value))
  else -> arrayOf("=", XmlAttributeValueImpl(embed(value as PsiNode)))
})

fun embed(expression: PsiNode) = JSEmbeddedContentImpl("{", expression, "}")

fun text(text: String) = XmlTextImpl(text)
