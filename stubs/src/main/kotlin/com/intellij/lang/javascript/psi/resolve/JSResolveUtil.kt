// Stand-in for the host IDE (not the real one): what the host's resolution and type evaluation would give.
package com.intellij.lang.javascript.psi.resolve

import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration
import com.intellij.lang.ecmascript6.psi.impl.ES6ImportPsiUtil
import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface
import com.intellij.lang.javascript.psi.ecma6.TypeScriptObjectType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptSingleType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeAlias
import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.lang.javascript.psi.impl.JSNode
import com.intellij.lang.javascript.psi.impl.TypeScriptPropertySignatureImpl
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.types.JSRecordTypeImpl
import com.intellij.lang.javascript.psi.types.JSTypeImpl
import com.intellij.lang.javascript.psi.types.PropertySignatureImpl
import com.intellij.psi.PsiElement
import com.intellij.psi.ResolveResult
import com.intellij.psi.tree.IElementType
import com.intellij.psi.util.PsiTreeUtil

object JSResolveUtil {
  /** The type attached to an expression, as the host's type evaluation would give it. */
  @JvmStatic @JvmOverloads fun getExpressionJSType(expression: JSExpression?, strict: Boolean = false): JSType? = (expression as? JSNode)?.jsType

  /** The type a TypeScript type element stands for; an object type or a reference to an interface gives a record type. */
  @JvmStatic fun getTypeOfTypeElement(element: PsiElement?): JSType? = when (element) {
    is TypeScriptObjectType -> JSRecordTypeImpl(element.children.filterIsInstance<TypeScriptPropertySignatureImpl>()
                                                  .map { PropertySignatureImpl(it.name!!, JSTypeImpl(it.typeText)) })
    is TypeScriptSingleType -> when (val target = PsiTreeUtil.findChildOfType(element, JSReferenceExpression::class.java)?.resolve()) {
      is TypeScriptInterface -> getTypeOfTypeElement(target.body)
      is TypeScriptTypeAlias -> getTypeOfTypeElement(target.typeDeclaration)
      else -> JSTypeImpl(element.text)
    }
    else -> null
  }

  @JvmStatic fun getClassOfContext(element: PsiElement): JSClass? = PsiTreeUtil.getParentOfType(element, JSClass::class.java)

  @JvmStatic fun getStubbedChildren(context: PsiElement?, type: IElementType): Array<PsiElement> =
    if (type == ES6ImportPsiUtil.ES6_IMPORT_DECLARATION) context?.children.orEmpty().filterIsInstance<ES6ImportDeclaration>().toTypedArray() else emptyArray()
}

object JSResolveResult {
  @JvmStatic fun toElements(results: Array<ResolveResult>): List<PsiElement> = results.mapNotNull { it.element }
}
