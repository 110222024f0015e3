package com.selradex.psi

import com.selradex.GoLanguage
import com.selradex.psi.GoTokenTypes as T
import com.intellij.extapi.psi.*
import com.intellij.lang.ASTNode
import com.intellij.psi.*
import com.intellij.psi.tree.IElementType

class GoFile(viewProvider: FileViewProvider) : PsiFileBase(viewProvider, GoLanguage) {
  val packageClause get() = children.firstNotNullOfOrNull { it as? GoPackageClause }
  val packageName get() = packageClause?.name
  val importList get() = children.firstNotNullOfOrNull { it as? GoImportList }
  val imports get() = importList?.importDeclarationList.orEmpty().flatMap { it.importSpecList }
}

open class GoVisitor : PsiElementVisitor() {
  open fun visitPackageClause(o: GoPackageClause) = visitElement(o)
  open fun visitStringLiteral(o: GoStringLiteral) = visitElement(o)
}

open class GoRecursiveVisitor : GoVisitor() {
  override fun visitElement(element: PsiElement) = element.acceptChildren(this)
}

open class GoCompositeElement(node: ASTNode) : ASTWrapperPsiElement(node) {
  fun token(type: IElementType) = children.firstOrNull { it.node.elementType == type }
  inline fun <reified P> child() = children.firstNotNullOfOrNull { it as? P }
  inline fun <reified P> childList() = children.filterIsInstance<P>()
}

class GoPackageClause(node: ASTNode) : GoCompositeElement(node) {
  val name get() = token(T.IDENTIFIER)?.text
  override fun accept(visitor: PsiElementVisitor) = if (visitor is GoVisitor) visitor.visitPackageClause(this) else super.accept(visitor)
}

class GoImportList(node: ASTNode) : GoCompositeElement(node) {
  val importDeclarationList get() = childList<GoImportDeclaration>()
}

class GoImportDeclaration(node: ASTNode) : GoCompositeElement(node) {
  val importSpecList get() = childList<GoImportSpec>()
}

class GoImportSpec(node: ASTNode) : GoCompositeElement(node) {
  /** The name the package is imported under, or "." or "_". */
  val alias get() = (token(T.IDENTIFIER) ?: token(T.DOT))?.text
  val path get() = child<GoStringLiteral>()?.decodedText.orEmpty()
}

abstract class GoNamedElement(node: ASTNode) : GoCompositeElement(node) {
  open val identifier get() = token(T.IDENTIFIER)
  open val name get() = identifier?.text
  override val textOffset get() = identifier?.textOffset ?: super.textOffset
}

class GoTypeDeclaration(node: ASTNode) : GoCompositeElement(node) {
  val typeSpecList get() = childList<GoTypeSpec>()
}

class GoTypeSpec(node: ASTNode) : GoNamedElement(node) {
  val specType get() = child<GoType>()
}

open class GoType(node: ASTNode) : GoCompositeElement(node) {
  val typeReferenceExpression get() = child<GoTypeReferenceExpression>()
}

class GoPointerType(node: ASTNode) : GoType(node) {
  val type get() = child<GoType>()
}

class GoStructType(node: ASTNode) : GoType(node) {
  val fieldDeclarationList get() = childList<GoFieldDeclaration>()
}

class GoInterfaceType(node: ASTNode) : GoType(node) {
  val methodSpecList get() = childList<GoMethodSpec>()
  val embeddedTypes get() = childList<GoType>()
}

class GoFunctionType(node: ASTNode) : GoType(node) {
  val signature get() = child<GoSignature>()
}

class GoTypeReferenceExpression(node: ASTNode) : GoCompositeElement(node) {
  val identifier get() = token(T.IDENTIFIER)
  val qualifier get() = child<GoTypeReferenceExpression>()
}

class GoFieldDeclaration(node: ASTNode) : GoCompositeElement(node) {
  val fieldDefinitionList get() = childList<GoFieldDefinition>()
  val anonymousFieldDefinition get() = child<GoAnonymousFieldDefinition>()
  val type get() = child<GoType>()
}

class GoFieldDefinition(node: ASTNode) : GoNamedElement(node)

/** An embedded field, named after its type. */
class GoAnonymousFieldDefinition(node: ASTNode) : GoNamedElement(node) {
  val type get() = child<GoType>()
  override val identifier: PsiElement? get() = generateSequence(type) { (it as? GoPointerType)?.type }.lastOrNull()?.typeReferenceExpression?.identifier
}

abstract class GoNamedSignatureOwner(node: ASTNode) : GoNamedElement(node) {
  val signature get() = child<GoSignature>()
}

class GoMethodSpec(node: ASTNode) : GoNamedSignatureOwner(node)

abstract class GoFunctionOrMethodDeclaration(node: ASTNode) : GoNamedSignatureOwner(node) {
  val block get() = child<GoBlock>()
}

class GoFunctionDeclaration(node: ASTNode) : GoFunctionOrMethodDeclaration(node)

class GoMethodDeclaration(node: ASTNode) : GoFunctionOrMethodDeclaration(node) {
  val receiver get() = child<GoReceiver>()
}

class GoReceiver(node: ASTNode) : GoNamedElement(node) {
  val type get() = child<GoType>()
}

class GoSignature(node: ASTNode) : GoCompositeElement(node) {
  val parameters get() = child<GoParameters>()!!
  val result get() = child<GoResult>()
}

class GoParameters(node: ASTNode) : GoCompositeElement(node) {
  val parameterDeclarationList get() = childList<GoParameterDeclaration>()
}

class GoParameterDeclaration(node: ASTNode) : GoCompositeElement(node) {
  val paramDefinitionList get() = childList<GoParamDefinition>()
  val type get() = child<GoType>()
  val isVariadic get() = token(T.TRIPLE_DOT) != null
}

class GoParamDefinition(node: ASTNode) : GoNamedElement(node)

class GoResult(node: ASTNode) : GoCompositeElement(node) {
  val parameters get() = child<GoParameters>()
  val type get() = child<GoType>()
}

class GoVarSpec(node: ASTNode) : GoCompositeElement(node) {
  val definitions get() = childList<GoVarDefinition>()
  val type get() = child<GoType>()
  val expressionList get() = childList<GoExpression>()
}

open class GoVarDefinition(node: ASTNode) : GoNamedElement(node)

class GoConstDefinition(node: ASTNode) : GoVarDefinition(node)

class GoBlock(node: ASTNode) : GoCompositeElement(node)

open class GoExpression(node: ASTNode) : GoCompositeElement(node)

class GoReferenceExpression(node: ASTNode) : GoExpression(node) {
  val identifier get() = token(T.IDENTIFIER)!!
  val qualifier get() = child<GoExpression>()
}

class GoCallExpr(node: ASTNode) : GoExpression(node) {
  val expression get() = child<GoExpression>()
  val argumentList get() = child<GoArgumentList>()!!
}

class GoArgumentList(node: ASTNode) : GoCompositeElement(node) {
  val expressionList get() = childList<GoExpression>()
}

class GoCompositeLit(node: ASTNode) : GoExpression(node) {
  val elements get() = children.firstOrNull { it.node.elementType == GoElementTypes.LITERAL_VALUE }?.children?.filterIsInstance<GoElement>().orEmpty()
}

/** An element of a composite literal: a value, or a key, a colon and a value. */
class GoElement(node: ASTNode) : GoCompositeElement(node) {
  val key get() = if (token(T.COLON) != null) firstChild else null
  val value get() = lastChild.takeIf { it != key }
}

class GoFunctionLit(node: ASTNode) : GoExpression(node) {
  val signature get() = child<GoSignature>()
}

class GoStringLiteral(node: ASTNode) : GoExpression(node) {
  val decodedText: String get() {
    val raw = text.drop(1).dropLast(1)
    if (text.startsWith("`")) return raw.replace("\r", "")
    return buildString {
      var i = 0
      while (i < raw.length) {
        val c = raw[i++]
        if (c != '\\' || i == raw.length) { append(c); continue }
        val e = raw[i++]
        val digits = mapOf('x' to 2, 'u' to 4, 'U' to 8)[e]
        when {
          digits != null -> raw.substring(i, minOf(i + digits, raw.length)).toIntOrNull(16)?.let(::appendCodePoint).also { i += digits }
          e in '0'..'7' -> raw.substring(i - 1, minOf(i + 2, raw.length)).toIntOrNull(8)?.let(::appendCodePoint).also { i += 2 }
          else -> append(ESCAPES[e] ?: e)
        }
      }
    }
  }

  override fun accept(visitor: PsiElementVisitor) = if (visitor is GoVisitor) visitor.visitStringLiteral(this) else super.accept(visitor)

  private companion object {
    val ESCAPES = mapOf('n' to '\n', 't' to '\t', 'r' to '\r', 'a' to '\u0007', 'b' to '\b', 'f' to '\u000c', 'v' to '\u000b')
  }
}
