/*
 * Defines the PSI classes built by the parser's constructors; each is a thin wrapper that finds
 * its parts among its children by class or token type and recomputes them on every access. On top
 * sit a visitor with two dedicated visit methods, constant string evaluation and name resolution.
 * An unqualified reference searches enclosing parameters, receivers and earlier locals, then the
 * package's top-level declarations; a qualified one searches an imported package or the methods of
 * the qualifier's type.
 */
package com.selradex.psi

import com.selradex.*
import com.selradex.psi.impl.*
import com.selradex.psi.GoTokenTypes as T
import com.intellij.extapi.psi.*
import com.intellij.lang.*
import com.intellij.psi.*
import com.intellij.psi.tree.*
import com.intellij.psi.util.*

class GoFile(viewProvider: FileViewProvider) : PsiFileBase(viewProvider, GoLanguage) {
  val packageClause get() = children.firstNotNullOfOrNull { it as? GoPackageClause }
  val packageName get() = packageClause?.name
  val importList get() = children.firstNotNullOfOrNull { it as? GoImportList }
  // Only specs inside the GoImportList count, the list the parser builds for imports right after
  // the package clause.
  val imports get() = importList?.importDeclarationList.orEmpty().flatMap { it.importSpecList }

  // Top-level functions (methods are GoMethodDeclaration and so left out), every type spec, and
  // the var and const definitions of each GoVarSpec under a top-level var or const node.
  val topLevelDeclarations: List<GoNamedElement>
    get() = children.flatMap { if (it is GoFunctionDeclaration) listOf(it) else if (it is GoTypeDeclaration) it.typeSpecList else it.children.filterIsInstance<GoVarSpec>().flatMap(GoVarSpec::definitions) }
}

/**
 * Only package clauses and string literals dispatch to their own visit method, through their
 * accept overrides; every other element reaches visitElement.
 */
open class GoVisitor : PsiElementVisitor() {
  open fun visitPackageClause(o: GoPackageClause) = visitElement(o)
  open fun visitStringLiteral(o: GoStringLiteral) = visitElement(o)
}

open class GoRecursiveVisitor : GoVisitor() {
  /**
   * Visits all descendants; an override of a visit method that does not call through to
   * visitElement stops descent below that node.
   */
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
  /**
   * The alias is a name, which includes '_', or '.'; null when absent.
   */
  val alias get() = (token(T.IDENTIFIER) ?: token(T["."]))?.text
  val path get() = child<GoStringLiteral>()?.decodedText.orEmpty()
}

abstract class GoNamedElement(node: ASTNode) : GoCompositeElement(node) {
  open val identifier get() = token(T.IDENTIFIER)
  open val name get() = identifier?.text
  /**
   * The offset points at the name so navigation lands on it; without a name it falls back to the
   * element's start.
   */
  override val textOffset get() = identifier?.textOffset ?: super.textOffset

  /** Package name, then a method's receiver or interface type, then the name: "http.ServeMux.HandleFunc". */
  val qualifiedName: String?
    get() = listOfNotNull((containingFile as? GoFile)?.packageName, (this as? GoMethodDeclaration)?.receiver?.type?.let(GoTypeUtil::baseReference)?.identifier?.text
      ?: (this as? GoMethodSpec)?.parentOfType<GoTypeSpec>()?.name, name).joinToString(".")
}

class GoTypeDeclaration(node: ASTNode) : GoCompositeElement(node) {
  val typeSpecList get() = childList<GoTypeSpec>()
}

class GoTypeSpec(node: ASTNode) : GoNamedElement(node) {
  /**
   * First GoType child, which also matches pointer, struct and interface types since they subclass
   * GoType.
   */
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

class GoTypeReferenceExpression(node: ASTNode) : GoCompositeElement(node) {
  val identifier get() = token(T.IDENTIFIER)
  val qualifier get() = child<GoTypeReferenceExpression>()
}

class GoFieldDeclaration(node: ASTNode) : GoCompositeElement(node) {
  val anonymousFieldDefinition get() = child<GoAnonymousFieldDefinition>()
  val type get() = child<GoType>()
}

class GoFieldDefinition(node: ASTNode) : GoNamedElement(node)

class GoAnonymousFieldDefinition(node: ASTNode) : GoNamedElement(node) {
  val type get() = child<GoType>()
  /**
   * Follows pointers to the innermost type, so *pkg.Base yields Base and an embedded field is
   * named after its type.
   */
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
  /**
   * !! holds for parsed trees because the parser closes a GoParameters node in every signature,
   * even without '('.
   */
  val parameters get() = child<GoParameters>()!!
  val result get() = child<GoResult>()
}

class GoParameters(node: ASTNode) : GoCompositeElement(node) {
  val parameterDeclarationList get() = childList<GoParameterDeclaration>()
}

class GoParameterDeclaration(node: ASTNode) : GoCompositeElement(node) {
  val paramDefinitionList get() = childList<GoParamDefinition>()
  val type get() = child<GoType>()
  val isVariadic get() = token(T["..."]) != null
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

open class GoExpression(node: ASTNode) : GoCompositeElement(node) {
  /**
   * A reference takes the declared type of what it resolves to, a call the result type of its
   * callee; other expressions give null.
   */
  fun getGoType(context: Any?): GoType? = when (this) {
    is GoReferenceExpression -> GoTypeUtil.declaredType(resolve())
    is GoCallExpr -> GoTypeUtil.resultType(expression)
    else -> null
  }

  /**
   * Constant string value: a literal's decoded text, a named constant's initializer value, or a
   * parenthesized expression's inner value. With const base = "/api", base yields /api; anything
   * else is null.
   */
  val value: GoConstantValue?
    get() = when {
      this is GoStringLiteral -> GoConstantValue(decodedText)
      this is GoReferenceExpression -> (resolve() as? GoConstDefinition)?.let(GoTypeUtil::initializer)?.value
      this is GoParenthesesExpr -> child<GoExpression>()?.value
      else -> null
    }
}

class GoConstantValue(val string: String)

class GoReferenceExpression(node: ASTNode) : GoExpression(node) {
  val identifier get() = token(T.IDENTIFIER)!!
  val qualifier get() = child<GoExpression>()

  /**
   * Unqualified names use the scope walk. A qualifier that is a bare name resolving to nothing is
   * taken as a package, so http.Get searches the top-level declarations of the packages
   * GoPackage.imported gives for http. Otherwise, as in s.Serve with s a local, the name is looked
   * up among the methods of the qualifier's type.
   */
  fun resolve(): GoNamedElement? {
    val name = identifier.text
    val qualifier = qualifier ?: return resolveUnqualified(this, name)
    if (qualifier is GoReferenceExpression && qualifier.qualifier == null && resolveUnqualified(qualifier, qualifier.identifier.text) == null)
      return GoPackage.imported(containingFile as GoFile, qualifier.identifier.text).flatMap { it.files }.flatMap { it.topLevelDeclarations }.find { it.name == name }
    return GoTypeUtil.typeSpecOf(qualifier)?.let { GoTypeUtil.methods(it)[name] }
  }

  /**
   * Walks outward from the reference's parent. In each scope the candidates are the enclosing
   * function's or literal's parameters, a method's receiver, then var specs among the scope's
   * children, directly or one level down, that end before the reference. The last match wins, so a
   * local shadows a parameter of the same name. At the file the package's top-level declarations
   * are searched and the walk ends.
   */
  private fun resolveUnqualified(from: PsiElement, name: String): GoNamedElement? {
    for (scope in generateSequence(from.parent) { it.parent }) {
      if (scope is GoFile) return GoPackage.of(scope)?.files.orEmpty().flatMap { it.topLevelDeclarations }.find { it.name == name }
      val signature = (scope as? GoFunctionOrMethodDeclaration)?.signature ?: (scope as? GoFunctionLit)?.signature
      val candidates = signature?.parameters?.parameterDeclarationList.orEmpty().flatMap { it.paramDefinitionList } + listOfNotNull((scope as? GoMethodDeclaration)?.receiver) +
        scope.children.filter { it.textRange.endOffset <= from.textOffset }.flatMap { c -> if (c is GoVarSpec) c.definitions else c.children.filterIsInstance<GoVarSpec>().flatMap { it.definitions } }
      candidates.lastOrNull { it.name == name }?.let { return it }
    }
    return null
  }
}

class GoCallExpr(node: ASTNode) : GoExpression(node) {
  val expression get() = child<GoExpression>()
  /**
   * !! holds for parsed calls: the parser builds a call only together with its argument list.
   */
  val argumentList get() = child<GoArgumentList>()!!
}

class GoArgumentList(node: ASTNode) : GoCompositeElement(node) {
  val expressionList get() = childList<GoExpression>()
}

class GoCompositeLit(node: ASTNode) : GoExpression(node) {
  val elements get() = child<GoLiteralValue>()?.childList<GoElement>().orEmpty()
}

class GoLiteralValue(node: ASTNode) : GoCompositeElement(node)

class GoParenthesesExpr(node: ASTNode) : GoExpression(node)

class GoIndexExpr(node: ASTNode) : GoExpression(node)

class GoElement(node: ASTNode) : GoCompositeElement(node) {
  /**
   * The key is the first child only when a ':' token is present: for http.Server{Addr: ":8080"}
   * the key is Addr and the value the literal, while an element without ':' has only a value.
   */
  val key get() = if (token(T[":"]) != null) firstChild else null
  val value get() = lastChild.takeIf { it != key }
}

class GoFunctionLit(node: ASTNode) : GoExpression(node) {
  val signature get() = child<GoSignature>()
}

class GoStringLiteral(node: ASTNode) : GoExpression(node) {
  val decodedText: String
    get() = if (text.startsWith("`")) text.drop(1).dropLast(1).replace("\r", "") else text.drop(1).dropLast(1).replace(ESCAPE) {
      val e = it.groupValues[1]
      ESCAPES[e[0]]?.toString() ?: if (e.length == 1) e else String(Character.toChars(if (e[0] in '0'..'7') e.toInt(8) else e.drop(1).toInt(16)))
    }

  override fun accept(visitor: PsiElementVisitor) = if (visitor is GoVisitor) visitor.visitStringLiteral(this) else super.accept(visitor)

  private companion object {
    // Alternatives are tried in order, so \x41 takes the hex form before the single-character
    // fallback.
    val ESCAPE = Regex("""\\(x\p{XDigit}{2}|u\p{XDigit}{4}|U\p{XDigit}{8}|[0-7]{3}|.)""")
    val ESCAPES = mapOf('n' to '\n', 't' to '\t', 'r' to '\r', 'a' to '\u0007', 'b' to '\b', 'f' to '\u000c', 'v' to '\u000b')
  }
}
