// Stand-in for the host IDE (not the real one): factories that would parse text. They return a node of the type the
// caller needs holding that text, and recognise only what callers read back: a declaration's heading and body braces,
// a class's type argument, the block of `{return()}`, the entries of `{ ... }`, a property's or parameter's name.
package com.intellij.lang.javascript.psi.impl

import com.intellij.lang.ASTNode
import com.intellij.lang.javascript.DialectDetector
import com.intellij.lang.javascript.JSLanguageDialect
import com.intellij.lang.javascript.psi.*
import com.intellij.lang.javascript.psi.ecma6.impl.JSXXmlLiteralExpressionImpl
import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Pair
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.PsiNode
import com.intellij.psi.util.PsiTreeUtil

object JSTextHolders {
  private val DECLARATION = Regex("""(?m)^(export default |export )?(function|class|interface)\s+(\w+)""")

  /** Splits text into the declarations it starts with a heading and the plain text between them. */
  fun recognize(text: String): List<PsiNode> {
    val result = mutableListOf<PsiNode>()
    var at = 0
    for (match in DECLARATION.findAll(text)) {
      if (match.range.first < at) continue
      if (match.range.first > at) result.add(PsiNode.toNode(text.substring(at, match.range.first)))
      val (exported, keyword, name) = match.destructured
      val headEnd = match.range.last + 1
      // A function's body follows its parameters; a class's follows its type arguments, which may hold `{`.
      val typeArguments = text.indexOf('<', headEnd).takeIf { keyword == "class" && it in headEnd until text.indexOf('{', headEnd) }
      val bodyStart = when {
        keyword == "function" -> text.indexOf('{', closing(text, text.indexOf('(', headEnd), '(', ')'))
        typeArguments != null -> text.indexOf('{', closing(text, typeArguments, '<', '>'))
        else -> text.indexOf('{', headEnd)
      }
      val end = closing(text, bodyStart, '{', '}') + 1
      val declaration = declaration(keyword, name, text.substring(headEnd, bodyStart), text.substring(bodyStart, end))
      if (exported == "export ") declaration.insert(0, PsiNode.toNode(exported))
      result.add(if (exported.endsWith("default ")) ES6ExportDefaultAssignmentImpl(exported, declaration) else declaration)
      at = end
    }
    if (at < text.length) result.add(PsiNode.toNode(text.substring(at)))
    return result
  }

  private fun declaration(keyword: String, name: String, heading: String, body: String): PsiNode = when (keyword) {
    "function" -> JSFunctionImpl("function ", identifier(name), heading, functionBody(body))
    "interface" -> TypeScriptInterfaceImpl("interface ", identifier(name), heading, objectType(body))
    else -> {
      val base = Regex("""\s+extends\s+([\w.]+)(<(.*)>)?\s*""").matchEntire(heading)
      if (base == null) JSClassImpl("class ", identifier(name), heading + body)
      else JSClassImpl("class ", identifier(name), " extends ", JSReferenceListImpl(JSReferenceListMemberImpl(
        JSReferenceExpressionImpl(base.groupValues[1]),
        base.groupValues[3].ifEmpty { null }?.let { TypeScriptTypeArgumentListImpl("<", typeElement(it), ">") })), " ", body)
    }
  }

  /** `{return()}` as a block holding a return of empty parentheses; any other body stays text. */
  private fun functionBody(body: String): Any =
    if (body != "{return()}") body else JSBlockStatementImpl("{", JSReturnStatementImpl("return", JSParenthesizedExpressionImpl("(", ")")), "}")

  private fun closing(text: String, open: Int, openChar: Char, closeChar: Char): Int {
    var depth = 0
    for (i in open until text.length) {
      if (text[i] == openChar) depth++
      if (text[i] == closeChar && --depth == 0) return i
    }
    error("no closing $closeChar in $text")
  }

  /** `{ a: string, b?: number }` as an object type whose entries are property signatures. */
  fun objectType(text: String) = TypeScriptObjectTypeImpl(*entries(text) { TypeScriptPropertySignatureImpl(identifier(nameOf(it)), it.substring(nameOf(it).length)) })

  /** `{ a, b }` as a destructuring object whose entries are properties. */
  fun destructuring(text: String) = JSDestructuringObjectImpl(*entries(text) { property(it) })

  fun property(text: String) = JSPropertyImpl(identifier(nameOf(text)), text.substring(nameOf(text).length).ifEmpty { null })

  fun typeElement(text: String): PsiNode =
    if (text.startsWith("{")) objectType(text) else TypeScriptSingleTypeImpl(JSReferenceExpressionImpl(identifier(text)))

  private fun nameOf(entry: String) = entry.takeWhile { it.isLetterOrDigit() || it == '_' || it == '$' }

  private fun entries(text: String, entry: (String) -> PsiNode): Array<Any> {
    val inner = text.trim().removePrefix("{").removeSuffix("}")
    if (inner.isBlank()) return arrayOf("{}")
    val parts = mutableListOf<String>()
    var depth = 0
    var start = 0
    inner.forEachIndexed { i, c ->
      if (c in "{(<[") depth++
      if (c in "})>]") depth--
      if ((c == ',' || c == ';') && depth == 0) { parts.add(inner.substring(start, i)); start = i + 1 }
    }
    parts.add(inner.substring(start))
    val kids = mutableListOf<Any>("{ ")
    parts.map { it.trim() }.filter { it.isNotEmpty() }.forEachIndexed { i, part -> if (i > 0) kids.add(", "); kids.add(entry(part)) }
    kids.add(" }")
    return kids.toTypedArray()
  }

  /** Puts a made node into a dummy file of the context's dialect. */
  fun <T : PsiNode> inDummyFile(context: PsiElement?, project: Project, node: T): T {
    dummyFile(context?.let { DialectDetector.languageDialectOfElement(it) }, project).add(node)
    return node
  }

  /** A file of the dialect with no virtual file, as the host's dummy files. */
  fun dummyFile(dialect: JSLanguageDialect?, project: Project) = JSFileImpl(if (dialect?.optionHolder?.isTSX == true) "dummy.tsx" else "dummy.jsx", project)

  fun expression(text: String): PsiNode = when {
    text.startsWith("{") -> destructuring(text)
    text.startsWith("<") -> JSXXmlLiteralExpressionImpl(text)
    text.startsWith("function") -> recognize(text).first().let { JSFunctionExpressionImpl(*it.nodes.toTypedArray()) }
    else -> JSReferenceExpressionImpl(text)
  }
}

object JSChangeUtil {
  /**
   * Text that does not start with a brace becomes one identifier as a whole, so "a: string" names
   * the parameter "a: string", where the host parses it as a parameter a of type string.
   */
  @JvmStatic fun createParameter(text: String, context: PsiElement): PsiElement = JSTextHolders.inDummyFile(context, context.project,
    if (!text.startsWith("{")) JSParameterImpl(identifier(text))
    else text.substringAfterLast('}').substringAfter(':', "").trim().let { type ->
      JSDestructuringParameterImpl(JSTextHolders.destructuring(text.substringBeforeLast('}') + "}"), if (type.isEmpty()) null else ": ", if (type.isEmpty()) null else JSTextHolders.typeElement(type))
    })

  @JvmStatic fun createObjectLiteralPropertyFromText(text: String, context: PsiElement): PsiElement =
    JSTextHolders.inDummyFile(context, context.project, JSTextHolders.property(text))

  /**
   * Any dialect but TSX, TypeScript included, gives a .jsx file here, while the host builds the
   * content in the dialect it is given.
   */
  @JvmStatic fun createJSContentFromText(project: Project, text: String, dialect: JSLanguageDialect?): JSElement {
    val file = JSTextHolders.dummyFile(dialect, project)
    file.setContentText(text)
    if (file.children.isEmpty()) {
      file.nodes.toList().forEach { it.delete() }
      file.add(JSTextHolders.expression(text))
    }
    return file
  }

  @JvmStatic fun createStatementFromText(project: Project, text: String, dialect: JSLanguageDialect?, ignoreErrors: Boolean): ASTNode? {
    val statement = if (text.startsWith("const ") || text.startsWith("let ")) JSVarStatementImpl(text) else JSExpressionStatementImpl(text)
    return JSTextHolders.inDummyFile(null, project, statement)
  }

  @JvmStatic fun <T : JSExpression> createExpressionPsiWithContext(text: String, context: PsiElement, cls: Class<T>): T? =
    JSTextHolders.inDummyFile(context, context.project, if (cls == JSReferenceExpression::class.java) JSReferenceExpressionImpl(text) else JSTextHolders.expression(text))
      .let { if (cls.isInstance(it)) cls.cast(it) else null }

  /** Adds a statement before the anchor, on a line of its own. */
  @JvmStatic fun doAddBefore(parent: PsiElement, element: PsiElement, anchor: PsiElement?): PsiElement =
    parent.addBefore(element, anchor).also { parent.addAfter(PsiNode.toNode("\n"), it) }

  @JvmStatic fun doAddAfter(parent: PsiElement, element: PsiElement, anchor: PsiElement?): PsiElement =
    parent.addAfter(element, anchor).also { parent.addBefore(PsiNode.toNode("\n"), it) }

  @JvmStatic fun doAddRangeBefore(parent: PsiElement, first: PsiElement, last: PsiElement, anchor: PsiElement): Pair<PsiElement, PsiElement> {
    val range = generateSequence(first) { if (it === last) null else it.nextSibling }.toList()
    val added = range.map { parent.addBefore(it, anchor) }
    parent.addBefore(PsiNode.toNode("\n"), anchor)
    return Pair(added.first(), added.last())
  }
}

object JSPsiElementFactory {
  @JvmStatic fun createJSClass(text: String, context: PsiElement): JSClass =
    JSTextHolders.inDummyFile(context, context.project, JSTextHolders.recognize(text).first { it is JSClass }) as JSClass
  @JvmStatic fun createTypeScriptType(text: String, context: PsiElement): PsiElement =
    JSTextHolders.inDummyFile(context, context.project, JSTextHolders.typeElement(text))
  @JvmStatic fun createJSExpression(text: String, context: PsiElement): JSExpression =
    JSTextHolders.inDummyFile(context, context.project, JSTextHolders.expression(text)) as JSExpression
}

object JSPsiImplUtils {
  @JvmStatic fun getInitializer(node: ASTNode): JSExpression? = (node.psi as? JSVariable)?.initializer
  /**
   * This always returns the element itself, unlike the host, which returns the comment that
   * precedes a declaration when there is one.
   */
  @JvmStatic fun findLeadingCommentOrSelf(element: PsiElement): PsiElement = element
}

object JSUseScopeProvider {
  /** The function, or else the file, that a declaration is visible in. */
  @JvmStatic fun getUseScopeElement(element: JSNamedElement): PsiElement? =
    PsiTreeUtil.getParentOfType(element, JSFunction::class.java) ?: element.containingFile
}
