// Stand-in for the host IDE (not the real one): JavaScript, TypeScript and JSX elements of the plain PSI tree.
package com.intellij.lang.javascript.psi.impl

import com.intellij.lang.Language
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment
import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding
import com.intellij.lang.javascript.JavaScriptSupportLoader
import com.intellij.lang.javascript.psi.*
import com.intellij.lang.javascript.psi.ecma6.*
import com.intellij.lang.javascript.psi.ecmal4.*
import com.intellij.lang.javascript.psi.types.JSLiteralType
import com.intellij.lang.javascript.psi.types.JSTypeImpl
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.ResolveResult
import com.intellij.psi.impl.LeafPsiElement
import com.intellij.psi.impl.PsiFileImpl
import com.intellij.psi.impl.PsiNode
import com.intellij.psi.tree.IElementType
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.xml.XmlAttribute
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.psi.xml.XmlTag
import com.intellij.psi.xml.XmlTagChild
import com.intellij.psi.xml.XmlTokenType
import com.intellij.xml.XmlAttributeDescriptor

object JSTokenTypes {
  @JvmField val IDENTIFIER = IElementType("IDENTIFIER")
}

fun identifier(name: String) = LeafPsiElement(JSTokenTypes.IDENTIFIER, name)

/** A JavaScript element; `jsType` is what the host's type evaluation gives an expression. */
open class JSNode(vararg kids: Any?) : PsiNode(*kids), JSElement {
  var jsType: JSType? = null

  inline fun <reified T> kids(): List<T> = children.filterIsInstance<T>()
  inline fun <reified T> kid(): T? = children.firstNotNullOfOrNull { it as? T }

  // Only these five kinds get their own visit method here; every other element, a class or a
  // function declaration among them, goes to visitElement, whereas host elements call the visitor
  // method of their own kind.
  override fun accept(visitor: PsiElementVisitor) {
    if (visitor !is JSElementVisitor) return visitor.visitElement(this)
    when (this) {
      is JSEmbeddedContent -> visitor.visitJSEmbeddedContent(this)
      is JSReferenceExpression -> visitor.visitJSReferenceExpression(this)
      is JSThisExpression -> visitor.visitJSThisExpression(this)
      is JSCallExpression -> visitor.visitJSCallExpression(this)
      is JSFunctionExpression -> visitor.visitJSFunctionExpression(this)
      else -> visitor.visitElement(this)
    }
  }
}

/** A named element: its name is its identifier token. */
open class JSNamedNode(vararg kids: Any?) : JSNode(*kids), JSPsiElementBase {
  override fun getName(): String? = nodes.firstOrNull { it.elementType == JSTokenTypes.IDENTIFIER }?.text
}

class JSFileImpl(name: String, project: Project, vararg kids: Any?) : PsiFileImpl(name, project, *kids), JSFile {
  override fun getLanguage(): Language = JavaScriptSupportLoader.dialectOf(name)
  override fun setContentText(text: String) {
    nodes.toList().forEach { it.delete() }
    JSTextHolders.recognize(text).forEach { add(it) }
  }
}

class JSReferenceExpressionImpl(vararg kids: Any?) : JSNode(*kids), JSReferenceExpression {
  /** What the host's resolution gives this reference. */
  var resolvesTo: List<PsiElement> = emptyList()
  override fun getReferenceName(): String? = nodes.lastOrNull { it.elementType == JSTokenTypes.IDENTIFIER }?.text ?: text.substringAfterLast('.')
  override fun getQualifier(): JSExpression? = kid()
  /** The attached targets; a type name with none resolves to the interface of that name in its file. */
  private val targets: List<PsiElement>
    get() = resolvesTo.ifEmpty {
      if (parent !is TypeScriptSingleType) emptyList()
      else PsiTreeUtil.findChildrenOfType(containingFile, TypeScriptInterface::class.java).filter { it.name == referenceName }
    }
  /**
   * No scope or import is searched: a name resolves only to what was put in resolvesTo, or to a
   * same-file interface when it names a type, while the host looks the name up through
   * declarations and imports.
   */
  override fun resolve(): PsiElement? = targets.firstOrNull()
  override fun multiResolve(incompleteCode: Boolean): Array<ResolveResult> = targets.map { ResolveResult { it } }.toTypedArray()
}

class JSCallExpressionImpl(vararg kids: Any?) : JSNode(*kids), JSCallExpression {
  override fun getMethodExpression(): JSExpression? = kid()
  override fun getArguments(): Array<JSExpression> = kid<JSArgumentListImpl>()?.kids<JSExpression>().orEmpty().toTypedArray()
}

class JSArgumentListImpl(vararg kids: Any?) : JSNode(*kids)

/** A literal; its type is the literal's, widened to string, number or boolean. */
class JSLiteralExpressionImpl(text: String) : JSNode(text), JSExpression {
  init {
    // A type comes only from a quoted string, true or false, or text that Kotlin parses as a
    // double. So null, template, regular-expression and hex literals such as 0x10 get no type
    // here, though the host types them too, while "NaN" and "Infinity" count as number literals.
    val primitive = when {
      text.startsWith("\"") || text.startsWith("'") -> "string"
      text == "true" || text == "false" -> "boolean"
      text.toDoubleOrNull() != null -> "number"
      else -> null
    }
    jsType = primitive?.let { JSLiteralType(text, JSTypeImpl(it)) }
  }
}

open class JSFunctionImpl(vararg kids: Any?) : JSNamedNode(*kids), JSFunction {
  override fun getParameterList(): JSParameterList? = kid()
  override fun getBlock(): JSBlockStatement? = kid()
  override fun isGenerator() = nodes.any { it is LeafPsiElement && '*' in it.text }
  override fun isGetProperty() = nodes.firstOrNull()?.text?.trim() == "get"
  override fun isSetProperty() = nodes.firstOrNull()?.text?.trim() == "set"
  override fun isConstructor() = name == "constructor"
}

class JSFunctionExpressionImpl(vararg kids: Any?) : JSFunctionImpl(*kids), JSFunctionExpression {
  override fun getElementAssignedTo(): JSQualifiedNamedElement? = (parent as? JSVariable)?.takeIf { it.initializer === this }
  /** Without a name of its own, the name of the variable it is assigned to. */
  override fun getName(): String? = super.getName() ?: elementAssignedTo?.name
}

class JSParameterListImpl(vararg kids: Any?) : JSNode(*kids), JSParameterList {
  override fun getParameters(): Array<JSParameter> = kids<JSParameter>().toTypedArray()
}

open class JSVariableImpl(vararg kids: Any?) : JSNamedNode(*kids), JSVariable {
  override fun getInitializer(): JSExpression? = kid()
  override fun getTypeElement(): JSElement? = kid<TypeScriptType>()
}

open class JSParameterImpl(vararg kids: Any?) : JSVariableImpl(*kids), JSParameter {
  override fun getDeclaringFunction(): JSFunction? = parent?.parent as? JSFunction
}

class JSDestructuringParameterImpl(vararg kids: Any?) : JSParameterImpl(*kids), JSDestructuringParameter

/** `{ a, b }` in a parameter, or an object literal made from such text. */
class JSDestructuringObjectImpl(vararg kids: Any?) : JSNode(*kids), JSDestructuringObject, JSExpression

class JSPropertyImpl(vararg kids: Any?) : JSNamedNode(*kids), JSProperty {
  override fun isShorthanded() = nodes.none { it.text.contains(':') }
}

class JSVarStatementImpl(vararg kids: Any?) : JSNode(*kids), JSVarStatement {
  override fun getDeclarations(): Array<JSVariable> = kids<JSVariable>().toTypedArray()
}

class JSBlockStatementImpl(vararg kids: Any?) : JSNode(*kids), JSBlockStatement {
  override fun getStatementListItems(): Array<JSStatement> = kids<JSStatement>().toTypedArray()
}

class JSExpressionStatementImpl(vararg kids: Any?) : JSNode(*kids), JSExpressionStatement {
  override fun getExpression(): JSExpression? = kid()
}

class JSReturnStatementImpl(vararg kids: Any?) : JSNode(*kids), JSReturnStatement {
  override fun getExpression(): JSExpression? = kid()
}

class JSIfStatementImpl(vararg kids: Any?) : JSNode(*kids), JSStatement, JSConditionOwner
class JSBinaryExpressionImpl(vararg kids: Any?) : JSNode(*kids), JSBinaryExpression
class JSConditionalExpressionImpl(vararg kids: Any?) : JSNode(*kids), JSConditionalExpression
class JSPrefixExpressionImpl(vararg kids: Any?) : JSNode(*kids), JSPrefixExpression
class JSThisExpressionImpl : JSNode("this"), JSThisExpression
class JSSuperExpressionImpl : JSNode("super"), JSSuperExpression
class JSParenthesizedExpressionImpl(vararg kids: Any?) : JSNode(*kids), JSParenthesizedExpression {
  override fun getInnerExpression(): JSExpression? = kid()
}

/** `{expression}` in JSX. */
class JSEmbeddedContentImpl(vararg kids: Any?) : JSNode(*kids), JSEmbeddedContent, XmlTagChild

open class JSClassImpl(vararg kids: Any?) : JSNamedNode(*kids), JSClass {
  override fun getExtendsList(): JSReferenceList? = kid()
}

class JSReferenceListImpl(vararg kids: Any?) : JSNode(*kids), JSReferenceList {
  override fun getMembers(): Array<JSReferenceListMember> = kids<JSReferenceListMember>().toTypedArray()
  override fun getExpressions(): Array<JSExpression> = members.mapNotNull { (it as JSNode).kid<JSExpression>() }.toTypedArray()
}

class JSReferenceListMemberImpl(vararg kids: Any?) : JSNode(*kids), JSReferenceListMember {
  override fun getReferenceText(): String? = kid<JSReferenceExpression>()?.text
  override fun getTypeArgumentList(): TypeScriptTypeArgumentList? = kid()
}

class TypeScriptTypeArgumentListImpl(vararg kids: Any?) : JSNode(*kids), TypeScriptTypeArgumentList {
  override fun getTypeArguments(): Array<PsiElement> = children
}

class TypeScriptInterfaceImpl(vararg kids: Any?) : JSClassImpl(*kids), TypeScriptInterface {
  override fun getBody(): TypeScriptObjectType? = kid()
}

class TypeScriptObjectTypeImpl(vararg kids: Any?) : JSNode(*kids), TypeScriptObjectType
class TypeScriptPropertySignatureImpl(vararg kids: Any?) : JSNamedNode(*kids) {
  val typeText: String get() = text.substringAfter(':').trim()
}
class TypeScriptSingleTypeImpl(vararg kids: Any?) : JSNode(*kids), TypeScriptSingleType
class TypeScriptUnionOrIntersectionTypeImpl(vararg kids: Any?) : JSNode(*kids), TypeScriptUnionOrIntersectionType {
  override fun getTypes(): Array<PsiElement> = children
}
class TypeScriptTypeAliasImpl(vararg kids: Any?) : JSNamedNode(*kids), TypeScriptTypeAlias {
  override fun getTypeDeclaration(): PsiElement? = kid<TypeScriptType>()
}

class ES6ImportDeclarationImpl(vararg kids: Any?) : JSNode(*kids), ES6ImportDeclaration {
  override fun getImportSpecifiers(): Array<ES6ImportSpecifier> = kids<ES6ImportSpecifier>().toTypedArray()
  override fun getImportedBindings(): Array<ES6ImportedBinding> = kids<ES6ImportedBinding>().toTypedArray()
  override fun getFromClauseText(): String = text.substringAfter(" from ").trim(' ', ';')
}
class ES6ImportedBindingImpl(name: String) : JSNamedNode(identifier(name)), ES6ImportedBinding
class ES6ImportSpecifierImpl(name: String) : JSNode(identifier(name)), ES6ImportSpecifier {
  override fun getReferenceName() = text
}
class ES6ExportDefaultAssignmentImpl(vararg kids: Any?) : JSNode(*kids), ES6ExportDefaultAssignment

/** An attribute in JSX: name token, `=`, and a quoted or `{...}` value. */
class XmlAttributeImpl(vararg kids: Any?) : PsiNode(*kids), XmlAttribute {
  override fun getName(): String = (nodes.first() as LeafPsiElement).leafText
  override fun setName(name: String) { (nodes.first() as LeafPsiElement).leafText = name }
  override fun getParent(): XmlTag = parentNode as XmlTag
  override fun getValueElement(): XmlAttributeValue? = children.firstNotNullOfOrNull { it as? XmlAttributeValue }
  override fun getDescriptor(): XmlAttributeDescriptor? =
    parent.descriptor?.getAttributesDescriptors(parent)?.firstOrNull { it.name == name }
}

class XmlAttributeValueImpl(vararg kids: Any?) : PsiNode(*kids), XmlAttributeValue {
  companion object {
    fun quoted(value: String) = XmlAttributeValueImpl(LeafPsiElement(XmlTokenType.XML_ATTRIBUTE_VALUE_START_DELIMITER, "\""), value,
                                                      LeafPsiElement(XmlTokenType.XML_ATTRIBUTE_VALUE_END_DELIMITER, "\""))
  }
}

class XmlTextImpl(text: String) : PsiNode(text), XmlTagChild
