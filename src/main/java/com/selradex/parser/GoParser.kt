/*
 * Builds the Go PSI tree from lexer tokens by recursive descent over PsiBuilder markers. parse
 * wraps everything in the file root, and Parsing walks the package clause, imports and top-level
 * declarations, descending into signatures, types, blocks, statements and expressions. Each marker
 * is closed with a node constructor, which becomes a cached GoCompositeElementType that
 * GoParserDefinition turns back into the PSI class. Unknown constructs are skipped by counting
 * brackets, and progress() makes every loop take at least one token.
 */
package com.selradex.parser

import com.selradex.psi.*
import com.selradex.psi.GoTokenTypes as T
import com.intellij.lang.*
import com.intellij.psi.*
import com.intellij.psi.tree.*

/** A tolerant Go parser: what it does not know is skipped to the end of its statement. */
class GoParser : PsiParser {
  override fun parse(root: IElementType, builder: PsiBuilder) {
    val file = builder.mark()
    Parsing(builder).file()
    file.done(root)
  }
}

private class Parsing(private val b: PsiBuilder) {
  private val type get() = b.tokenType
  private fun at(t: IElementType) = b.tokenType == t
  private fun adv() = b.advanceLexer()
  private fun eat(t: IElementType) = at(t).also { if (it) adv() }
  private fun PsiBuilder.Marker.done(f: (ASTNode) -> PsiElement) = done(GoCompositeElementType.of(f))
  private fun mark(f: (ASTNode) -> PsiElement, body: () -> Unit) = b.mark().also { body() }.done(f)

  /** Runs body, then passes a token if body took none, so that every loop ends. */
  private fun progress(body: () -> Unit) {
    val start = b.currentOffset
    body()
    if (b.currentOffset == start) adv()
  }

  private fun list(close: IElementType, body: () -> Unit) {
    while (!at(close) && !b.eof()) progress(body)
    eat(close)
  }

  /**
   * Takes one token, or a whole bracket group when it starts at an opener; all bracket kinds share
   * one depth count. Example: at "[ ] int" it takes "[" and "]" and stops before int.
   */
  private fun skipBalanced() {
    var depth = 0
    do {
      if (type in OPENERS) depth++ else if (type in CLOSERS) depth--
      adv()
    } while (depth > 0 && !b.eof())
  }

  /**
   * Stops before ';' or '}' without taking them and skips bracket groups whole, so a '}' inside a
   * nested block does not end the statement; at a '}' it takes nothing and the caller's progress
   * moves on.
   */
  private fun skipStatement() {
    while (!at(T[";"]) && !at(T["}"]) && !b.eof()) if (type in OPENERS) skipBalanced() else adv()
  }

  fun file() {
    if (at(T["package"])) mark(::GoPackageClause) { adv(); eat(T.IDENTIFIER) }
    eat(T[";"])
    // Only imports right after the package clause land in GoImportList; a later import is parsed
    // by the loop below as a lone declaration, outside the list that GoFile.imports reads.
    if (at(T["import"])) mark(::GoImportList) { while (at(T["import"])) { importDeclaration(); eat(T[";"]) } }
    while (!b.eof()) progress {
      when (type) {
        T["func"] -> function()
        T["type"] -> typeDeclaration()
        T["var"], T["const"] -> varDeclaration()
        T["import"] -> importDeclaration()
        else -> skipStatement()
      }
      eat(T[";"])
    }
  }

  private fun group(body: () -> Unit) {
    if (eat(T["("])) list(T[")"]) { body(); eat(T[";"]) } else body()
  }

  private fun importDeclaration() = mark(::GoImportDeclaration) {
    adv()
    group { mark(::GoImportSpec) { if (at(T.IDENTIFIER) || at(T["."])) adv(); if (type in T.STRINGS) mark(::GoStringLiteral, ::adv) } }
  }

  private fun typeDeclaration() = mark(::GoTypeDeclaration) {
    adv()
    group {
      mark(::GoTypeSpec) {
        eat(T.IDENTIFIER)
        // Type parameters are skipped: in type List[T any] the name after '[' is followed by any,
        // while in type A [N]int a ']' follows N and the brackets stay part of the array type.
        if (at(T["["]) && b.lookAhead(1) == T.IDENTIFIER && b.lookAhead(2) != T["]"]) skipBalanced()
        eat(T["="])
        type()
      }
    }
  }

  private fun varDeclaration() {
    val const = at(T["const"])
    mark(::GoCompositeElement) {
      adv()
      group {
        mark(::GoVarSpec) {
          do mark(if (const) ::GoConstDefinition else ::GoVarDefinition) { eat(T.IDENTIFIER) } while (eat(T[","]))
          // With '=' next there is no type; with neither, as in a const group's later lines,
          // type() takes nothing at ';'.
          if (!at(T["="])) type()
          if (eat(T["="])) expressionList(false)
        }
      }
    }
  }

  private fun function() {
    val m = b.mark()
    adv()
    val method = at(T["("])
    if (method) mark(::GoReceiver) {
      adv()
      // A first identifier names the receiver unless ')', '.' or '[' follows: in (s *Server) s is
      // passed over, while in (Server), (pkg.T) or (List[T]) it begins the type.
      if (at(T.IDENTIFIER) && b.lookAhead(1) !in RECEIVER_TYPE_END) adv()
      type()
      eat(T[")"])
    }
    eat(T.IDENTIFIER)
    if (at(T["["])) skipBalanced()
    signature()
    if (at(T["{"])) block()
    m.done(if (method) ::GoMethodDeclaration else ::GoFunctionDeclaration)
  }

  private fun signature() = mark(::GoSignature) {
    parameters()
    if (at(T["("])) mark(::GoResult, ::parameters) else if (type in TYPE_STARTS) mark(::GoResult) { type() }
  }

  /** All named or none: named where some name is followed by a type. */
  private fun parameters() = mark(::GoParameters) {
    eat(T["("])
    // The lookahead scan takes no tokens: at bracket depth 0, an identifier that opens the list or
    // follows ',', and is followed by neither ',', ')', '.' nor end of input, makes the list
    // named. (a, b int) is named through b int; (int, string) and (pkg.T) are not.
    var named = false
    var i = 0
    var depth = 0
    while (true) {
      val t = b.lookAhead(i) ?: break
      if (depth == 0 && t == T[")"]) break
      if (t in OPENERS) depth++ else if (t in CLOSERS) depth--
      if (depth == 0 && t == T.IDENTIFIER && b.lookAhead(i - 1).let { i == 0 || it == T[","] } && b.lookAhead(i + 1) !in PARAMETER_TYPE_END) named = true
      i++
    }
    list(T[")"]) {
      mark(::GoParameterDeclaration) {
        // Named lists group names up to their type: (a, b int, c string) gives declarations [a, b
        // int] and [c string]; in an unnamed list each type is one declaration.
        if (named) do mark(::GoParamDefinition) { eat(T.IDENTIFIER) } while (eat(T[","]))
        eat(T["..."])
        type()
      }
      eat(T[","])
    }
  }

  private fun type(): Boolean {
    when (type) {
      T.IDENTIFIER -> mark(::GoType) { typeReference() }
      T["*"] -> mark(::GoPointerType) { adv(); type() }
      // After 'map' the key brackets, or an array or slice's brackets, are skipped whole before
      // the element type: map[string]int skips [string], []byte skips [].
      T["["], T["map"] -> mark(::GoType) { if (at(T["map"])) adv(); skipBalanced(); type() }
      T["chan"], T["<-"] -> mark(::GoType) { adv(); eat(T["chan"]); eat(T["<-"]); type() }
      T["func"] -> mark(::GoType) { adv(); signature() }
      T["("] -> mark(::GoType) { adv(); type(); eat(T[")"]) }
      T["struct"] -> mark(::GoStructType) {
        adv()
        if (eat(T["{"])) list(T["}"]) {
          mark(::GoFieldDeclaration) {
            // A field is named when its identifier is followed by anything but '.', ';', '}' or a
            // tag, so Name, Alias string declares two fields while io.Reader, Base or *Base is
            // embedded.
            if (at(T.IDENTIFIER) && b.lookAhead(1) !in EMBEDDED_FIELD_END) {
              do mark(::GoFieldDefinition) { eat(T.IDENTIFIER) } while (eat(T[","]))
              type()
            }
            else mark(::GoAnonymousFieldDefinition) { type() }
            if (type in T.STRINGS) mark(::GoStringLiteral, ::adv)
          }
          eat(T[";"])
        }
      }
      T["interface"] -> mark(::GoInterfaceType) {
        adv()
        if (eat(T["{"])) list(T["}"]) {
          if (at(T.IDENTIFIER) && b.lookAhead(1) == T["("]) mark(::GoMethodSpec) { adv(); signature() } else type()
          eat(T[";"])
        }
      }
      else -> return false
    }
    return true
  }

  private fun typeReference() {
    val m = b.mark()
    adv()
    // The name is closed first; for pkg.T, precede() wraps it in a second reference holding the
    // dot and T, so the outer node carries pkg as its qualifier.
    m.done(::GoTypeReferenceExpression)
    if (at(T["."]) && b.lookAhead(1) == T.IDENTIFIER) {
      val q = m.precede()
      adv(); adv()
      q.done(::GoTypeReferenceExpression)
    }
    if (at(T["["])) skipBalanced()
  }

  private fun block() = mark(::GoBlock) {
    adv()
    list(T["}"]) { statement(); eat(T[";"]) }
  }

  private fun statement() {
    when (type) {
      T["return"] -> mark(::GoCompositeElement) { adv(); if (!at(T[";"]) && !at(T["}"])) expressionList(false) }
      T["var"], T["const"] -> varDeclaration()
      T["type"] -> typeDeclaration()
      T["{"] -> block()
      T["case"], T["default"] -> mark(::GoCompositeElement) { adv(); while (!at(T[":"]) && !at(T["}"]) && !b.eof()) progress { expression(false) }; eat(T[":"]) }
      in STATEMENT_KEYWORDS -> mark(::GoCompositeElement) {
        // Inside an if, for, switch or select header ';' belongs to the statement, '{' parses a
        // body and ends the header, and a ';' after the body ends the statement. In "} else if x
        // {" else takes nothing and is passed by progress, then if reopens the header, so the
        // chain stays one node. Simple statements here pass noLiteral, so in if v { the '{' opens
        // the body rather than a composite literal.
        var header = type in HEADER_KEYWORDS
        adv()
        while (!at(T["}"]) && !b.eof()) {
          when {
            at(T[";"]) -> if (header) adv() else break
            at(T["{"]) -> { block(); header = false }
            else -> { if (type in HEADER_KEYWORDS) header = true; progress { simpleStatement(true) } }
          }
        }
      }
      else -> simpleStatement(false)
    }
  }

  private fun simpleStatement(noLiteral: Boolean): Boolean {
    val m = b.mark()
    if (at(T.IDENTIFIER) && b.lookAhead(1) == T[":"]) {
      adv(); adv()
      m.done(::GoCompositeElement)
      return true
    }
    var i = 0
    // i steps over "name," pairs, so for k, v := range m it reaches v followed by ':='; each name
    // becomes a GoVarDefinition inside a GoVarSpec, the node resolveUnqualified searches for
    // locals.
    while (b.lookAhead(i) == T.IDENTIFIER && b.lookAhead(i + 1) == T[","]) i += 2
    if (b.lookAhead(i) == T.IDENTIFIER && b.lookAhead(i + 1) == T[":="]) {
      do mark(::GoVarDefinition, ::adv) while (eat(T[","]))
      adv()
      eat(T["range"])
      expressionList(noLiteral)
      m.done(::GoVarSpec)
      return true
    }
    if (!expressionList(noLiteral)) {
      m.drop()
      return false
    }
    when {
      type in T.ASSIGN_OPS -> { adv(); eat(T["range"]); expressionList(noLiteral); m.done(::GoCompositeElement) }
      at(T["++"]) || at(T["--"]) || at(T["<-"]) -> { adv(); expression(noLiteral); m.done(::GoCompositeElement) }
      else -> m.drop()
    }
    return true
  }

  private fun expressionList(noLiteral: Boolean): Boolean {
    if (!expression(noLiteral)) return false
    while (eat(T[","])) expression(noLiteral)
    return true
  }

  private fun expression(noLiteral: Boolean): Boolean {
    var m = b.mark()
    if (!unary(noLiteral)) {
      m.drop()
      return false
    }
    // Binary operators fold left with no precedence: a + b * c becomes ((a + b) * c). Each round
    // closes the marker as GoExpression and precedes it for the next operator; the last unused
    // marker is dropped.
    while (type in T.BINARY_OPS) {
      adv()
      unary(noLiteral)
      m.done(::GoExpression)
      m = m.precede()
    }
    m.drop()
    return true
  }

  private fun unary(noLiteral: Boolean): Boolean {
    if (type !in T.UNARY_OPS) return primary(noLiteral)
    mark(::GoExpression) { adv(); unary(noLiteral) }
    return true
  }

  private fun primary(noLiteral: Boolean): Boolean {
    var m = b.mark()
    // The operand's class is kept in last; an operand such as []int or map[k]v is parsed by type()
    // and leaves last null, which LITERAL_TYPES accepts before '{'.
    var last: ((ASTNode) -> PsiElement)? = when (type) {
      T.IDENTIFIER -> ::GoReferenceExpression.also { adv() }
      T.STRING, T.RAW_STRING -> ::GoStringLiteral.also { adv() }
      T.NUMBER, T.CHAR -> ::GoExpression.also { adv() }
      T["("] -> ::GoParenthesesExpr.also { adv(); expression(false); eat(T[")"]) }
      T["func"] -> ::GoFunctionLit.also { adv(); signature(); if (at(T["{"])) block() }
      in TYPE_STARTS -> null.also { type() }
      else -> return false.also { m.drop() }
    }
    last?.let { m.done(it) }
    while (true) {
      // Each suffix wraps everything parsed so far, so http.HandleFunc("/", h) becomes a call over
      // a reference whose qualifier is the http reference, the shape the HTTP argument patterns
      // test.
      if (last != null) m = m.precede()
      last = when {
        at(T["."]) && b.lookAhead(1) == T.IDENTIFIER -> ::GoReferenceExpression.also { adv(); adv() }
        at(T["."]) && b.lookAhead(1) == T["("] -> ::GoExpression.also { adv(); skipBalanced() }
        at(T["("]) -> ::GoCallExpr.also { arguments() }
        at(T["["]) -> ::GoIndexExpr.also { adv(); list(T["]"]) { expression(false) } }
        at(T["{"]) && !noLiteral && last in LITERAL_TYPES -> ::GoCompositeLit.also { literalValue() }
        else -> return true.also { m.drop() }
      }
      m.done(last)
    }
  }

  private fun arguments() = mark(::GoArgumentList) {
    adv()
    list(T[")"]) { expression(false); eat(T["..."]); eat(T[","]) }
  }

  private fun literalValue(): Unit = mark(::GoLiteralValue) {
    adv()
    list(T["}"]) {
      // An element is a value or key ':' value, where either side may be a nested {...} literal;
      // GoElement.key depends on the ':' token staying a direct child.
      mark(::GoElement) {
        if (at(T["{"])) literalValue() else expression(false)
        if (eat(T[":"])) if (at(T["{"])) literalValue() else expression(false)
      }
      eat(T[","])
      eat(T[";"])
    }
  }

  private companion object {
    val OPENERS = setOf(T["("], T["["], T["{"])
    val CLOSERS = setOf(T[")"], T["]"], T["}"])
    val TYPE_STARTS = setOf(T.IDENTIFIER, T["*"], T["["], T["map"], T["chan"], T["<-"], T["func"], T["struct"], T["interface"])
    val STATEMENT_KEYWORDS = T.KEYWORDS.values - TYPE_STARTS
    val LITERAL_TYPES = setOf<((ASTNode) -> PsiElement)?>(null, ::GoReferenceExpression, ::GoIndexExpr)
    val RECEIVER_TYPE_END = setOf(T[")"], T["."], T["["])
    val PARAMETER_TYPE_END = setOf(T[","], T[")"], T["."], null)
    val EMBEDDED_FIELD_END = setOf(T["."], T[";"], T["}"], T.STRING, T.RAW_STRING)
    val HEADER_KEYWORDS = listOf("if", "for", "switch", "select").map(T.KEYWORDS::getValue).toSet()
  }
}
