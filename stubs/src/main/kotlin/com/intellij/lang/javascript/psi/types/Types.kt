// Stand-in for the host IDE (not the real one): JavaScript types as plain type texts.
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.JSFunctionItem
import com.intellij.lang.javascript.psi.JSFunctionType
import com.intellij.lang.javascript.psi.JSRecordType
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.types.primitives.JSUndefinedType
import com.intellij.openapi.util.Key
import com.intellij.psi.PsiElement
import com.intellij.util.ProcessingContext
import java.util.stream.Stream

class JSTypeSource(private val element: PsiElement? = null) {
  enum class SourceLanguage { TS, JS }
  fun getSourceElement(): PsiElement? = element

  companion object {
    /**
     * These three sources are identical here, whereas the host's differ in language and in whether
     * a type was explicitly declared.
     */
    @JvmField val EMPTY = JSTypeSource()
    @JvmField val EMPTY_TS = JSTypeSource()
    @JvmField val EMPTY_TS_EXPLICITLY_DECLARED = JSTypeSource()
  }
}

object JSTypeSourceFactory {
  @JvmStatic fun createTypeSource(element: PsiElement?, explicitlyDeclared: Boolean) = JSTypeSource(element)
}

enum class JSContext { STATIC, INSTANCE }
enum class JSTypeContext { STATIC, INSTANCE }

interface JSNamedType : JSType

/** A type known by its text, such as `string`, `User` or `number[]`. */
open class JSTypeImpl(private val text: String, private val source: JSTypeSource = JSTypeSource.EMPTY) : JSNamedType {
  override fun getTypeText(format: JSType.TypeTextFormat) = text
  override fun getSource() = source
  /**
   * Assignability here only compares type texts, with any and unknown accepting everything,
   * whereas the host compares types structurally.
   */
  override fun isDirectlyAssignableType(type: JSType, context: ProcessingContext?) = text == type.typeText || text == "any" || text == "unknown"
  override fun toString() = text
}

class JSAnyType(source: JSTypeSource) : JSTypeImpl("any", source) {
  companion object {
    @JvmStatic fun get(source: JSTypeSource) = JSAnyType(source)
    @JvmStatic fun get(context: PsiElement?) = JSAnyType(JSTypeSource(context))
  }
}

class JSFunctionTypeImpl(text: String, source: JSTypeSource) : JSTypeImpl(text, source), JSFunctionType

/** A literal's type, such as `3`, widened to its primitive. */
class JSLiteralType(text: String, private val primitive: JSType) : JSTypeImpl(text) {
  fun asPrimitiveType(): JSType = primitive
}

class JSTupleType(val types: List<JSType>) : JSTypeImpl(types.joinToString(", ", "[", "]")) {
  fun toArrayType(readonly: Boolean): JSType = JSTypeImpl(types.first().typeText + "[]")
}

interface JSResolvableType : JSType {
  val declarations: List<PsiElement>
}

class JSUnionOrIntersectionType(val types: List<JSType>, source: JSTypeSource) : JSTypeImpl(types.joinToString(" | ") { it.typeText }, source) {
  override fun isDirectlyAssignableType(type: JSType, context: ProcessingContext?) = types.any { it.isDirectlyAssignableType(type, context) }
}

class JSRecordTypeImpl(private val properties: List<JSRecordType.PropertySignature>) :
  JSTypeImpl(properties.joinToString(", ", "{", "}") { it.getMemberName() + ": " + it.getJSType()?.typeText }), JSRecordType {
  override fun getProperties() = properties
}

class PropertySignatureImpl(private val name: String, private val type: JSType?) : JSRecordType.PropertySignature {
  override fun getMemberName() = name
  override fun getJSType() = type
}

object JSNamedTypeFactory {
  @JvmStatic fun createStringPrimitiveType(source: JSTypeSource): JSType = JSTypeImpl("string", source)
  @JvmStatic fun createBooleanPrimitiveType(source: JSTypeSource): JSType = JSTypeImpl("boolean", source)
  @JvmStatic fun createUndefinedType(source: JSTypeSource) = JSUndefinedType(source)
  @JvmStatic fun createType(name: String, source: JSTypeSource, context: JSTypeContext): JSType = JSTypeImpl(name, source)
  @JvmStatic fun createFunctionType(source: JSTypeSource): JSType = JSFunctionTypeImpl("Function", source)
}

object JSCompositeTypeFactory {
  @JvmStatic fun createUnionType(source: JSTypeSource, types: List<JSType>) = JSUnionOrIntersectionType(types, source)
}

object JSTypeComparingContextService {
  @JvmField val NULL_CHECKS = Key.create<Boolean>("null.checks")
  @JvmField val LOCATION = Key.create<PsiElement>("location")
}

object TypeScriptTypeParser {
  /**
   * The return type here is always any, whereas the host uses the function's declared return type.
   */
  @JvmStatic fun buildFunctionType(function: JSFunctionItem): JSType = JSFunctionTypeImpl("(" + function.parameterList?.parameters.orEmpty().joinToString(", ") { it.text } + ") => any", JSTypeSource(function))
}
