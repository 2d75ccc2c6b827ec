// Stand-in for the host IDE (not the real one): the JavaScript type interfaces.
package com.intellij.lang.javascript.psi

import com.intellij.lang.javascript.psi.types.JSTypeSource
import com.intellij.psi.PsiElement
import com.intellij.util.ProcessingContext
import java.util.stream.Stream

interface JSType {
  enum class TypeTextFormat { CODE }

  val typeText: String get() = getTypeText(TypeTextFormat.CODE)
  fun getTypeText(format: TypeTextFormat): String
  fun getSource(): JSTypeSource
  fun substitute(): JSType = this
  fun isDirectlyAssignableType(type: JSType, context: ProcessingContext?): Boolean
}

interface JSFunctionType : JSType

interface JSRecordType : JSType {
  interface PropertySignature {
    fun getMemberName(): String
    fun getJSType(): JSType?
  }

  fun getProperties(): List<PropertySignature>
  fun getPropertyNames(): Set<String> = getProperties().map { it.getMemberName() }.toSet()
}

object JSTypeUtils {
  /**
   * allowUnion is ignored, so a union gives an empty stream here, whereas the host also draws
   * function types out of union members.
   */
  @JvmStatic fun getFunctionType(type: JSType, allowUnion: Boolean, context: PsiElement?): Stream<JSType> =
    if (type is JSFunctionType) Stream.of(type) else Stream.empty()
  @JvmStatic fun copyWithLanguageRecursive(type: JSType, language: JSTypeSource.SourceLanguage): JSType = type
}

fun isAny(element: PsiElement?): Boolean = element?.text == "any"
