package com.selradex.psi

import com.selradex.*
import com.intellij.lang.*
import com.intellij.psi.*
import com.intellij.psi.tree.*
import kotlin.properties.*

class GoCompositeElementType(debugName: String, val factory: (ASTNode) -> PsiElement) : IElementType(debugName, GoLanguage)

object GoElementTypes {
  /** Named after the property. */
  private fun type(factory: (ASTNode) -> PsiElement = ::GoCompositeElement) =
    PropertyDelegateProvider<Any, ReadOnlyProperty<Any, GoCompositeElementType>> { _, property -> GoCompositeElementType(property.name, factory).let { ReadOnlyProperty { _, _ -> it } } }
  val PACKAGE_CLAUSE by type(::GoPackageClause)
  val IMPORT_LIST by type(::GoImportList)
  val IMPORT_DECLARATION by type(::GoImportDeclaration)
  val IMPORT_SPEC by type(::GoImportSpec)
  val TYPE_DECLARATION by type(::GoTypeDeclaration)
  val TYPE_SPEC by type(::GoTypeSpec)
  val TYPE by type(::GoType)
  val POINTER_TYPE by type(::GoPointerType)
  val STRUCT_TYPE by type(::GoStructType)
  val INTERFACE_TYPE by type(::GoInterfaceType)
  val FUNCTION_TYPE by type(::GoType)
  val TYPE_REFERENCE_EXPRESSION by type(::GoTypeReferenceExpression)
  val FIELD_DECLARATION by type(::GoFieldDeclaration)
  val FIELD_DEFINITION by type(::GoFieldDefinition)
  val ANONYMOUS_FIELD_DEFINITION by type(::GoAnonymousFieldDefinition)
  val METHOD_SPEC by type(::GoMethodSpec)
  val SIGNATURE by type(::GoSignature)
  val PARAMETERS by type(::GoParameters)
  val PARAMETER_DECLARATION by type(::GoParameterDeclaration)
  val PARAM_DEFINITION by type(::GoParamDefinition)
  val RESULT by type(::GoResult)
  val FUNCTION_DECLARATION by type(::GoFunctionDeclaration)
  val METHOD_DECLARATION by type(::GoMethodDeclaration)
  val RECEIVER by type(::GoReceiver)
  val VAR_DECLARATION by type()
  val CONST_DECLARATION by type()
  val VAR_SPEC by type(::GoVarSpec)
  val VAR_DEFINITION by type(::GoVarDefinition)
  val CONST_DEFINITION by type(::GoConstDefinition)
  val BLOCK by type(::GoBlock)
  val SHORT_VAR_DECLARATION by type(::GoVarSpec)
  val STATEMENT by type()
  val REFERENCE_EXPRESSION by type(::GoReferenceExpression)
  val CALL_EXPR by type(::GoCallExpr)
  val ARGUMENT_LIST by type(::GoArgumentList)
  val STRING_LITERAL by type(::GoStringLiteral)
  val LITERAL by type(::GoExpression)
  val COMPOSITE_LIT by type(::GoCompositeLit)
  val LITERAL_VALUE by type()
  val ELEMENT by type(::GoElement)
  val UNARY_EXPR by type(::GoExpression)
  val BINARY_EXPR by type(::GoExpression)
  val PARENTHESES_EXPR by type(::GoExpression)
  val FUNCTION_LIT by type(::GoFunctionLit)
  val INDEX_EXPR by type(::GoExpression)
  val TYPE_ASSERTION_EXPR by type(::GoExpression)
}
