package com.selradex.parser

import com.selradex.psi.*
import com.selradex.psi.GoTokenTypes as T
import com.intellij.lang.*
import com.intellij.psi.*
import com.intellij.psi.tree.*

/**
 * A tolerant Go parser: declarations, statements and expressions as far as the plug-in reads them;
 * what it does not know is skipped to the end of its statement.
 */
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

  private fun skipBalanced() {
    var depth = 0
    do {
      if (type in OPENERS) depth++ else if (type in CLOSERS) depth--
      adv()
    } while (depth > 0 && !b.eof())
  }

  private fun skipStatement() {
    while (!at(T.SEMICOLON) && !at(T.RBRACE) && !b.eof()) if (type in OPENERS) skipBalanced() else adv()
  }

  fun file() {
    if (at(T.PACKAGE)) mark(::GoPackageClause) { adv(); eat(T.IDENTIFIER) }
    eat(T.SEMICOLON)
    if (at(T.IMPORT)) mark(::GoImportList) { while (at(T.IMPORT)) { importDeclaration(); eat(T.SEMICOLON) } }
    while (!b.eof()) progress {
      when (type) {
        T.FUNC -> function()
        T.TYPE -> typeDeclaration()
        T.VAR, T.CONST -> varDeclaration()
        T.IMPORT -> importDeclaration()
        else -> skipStatement()
      }
      eat(T.SEMICOLON)
    }
  }

  private fun group(body: () -> Unit) {
    if (eat(T.LPAREN)) list(T.RPAREN) { body(); eat(T.SEMICOLON) } else body()
  }

  private fun importDeclaration() = mark(::GoImportDeclaration) {
    adv()
    group { mark(::GoImportSpec) { if (at(T.IDENTIFIER) || at(T.DOT)) adv(); if (type in T.STRINGS) mark(::GoStringLiteral, ::adv) } }
  }

  private fun typeDeclaration() = mark(::GoTypeDeclaration) {
    adv()
    group {
      mark(::GoTypeSpec) {
        eat(T.IDENTIFIER)
        if (at(T.LBRACK) && b.lookAhead(1) == T.IDENTIFIER && b.lookAhead(2) != T.RBRACK) skipBalanced()
        eat(T.ASSIGN)
        type()
      }
    }
  }

  private fun varDeclaration() {
    val const = at(T.CONST)
    mark(::GoCompositeElement) {
      adv()
      group {
        mark(::GoVarSpec) {
          do mark(if (const) ::GoConstDefinition else ::GoVarDefinition) { eat(T.IDENTIFIER) } while (eat(T.COMMA))
          if (!at(T.ASSIGN)) type()
          if (eat(T.ASSIGN)) expressionList(false)
        }
      }
    }
  }

  private fun function() {
    val m = b.mark()
    adv()
    val method = at(T.LPAREN)
    if (method) mark(::GoReceiver) {
      adv()
      if (at(T.IDENTIFIER) && b.lookAhead(1) !in RECEIVER_TYPE_END) adv()
      type()
      eat(T.RPAREN)
    }
    eat(T.IDENTIFIER)
    if (at(T.LBRACK)) skipBalanced()
    signature()
    if (at(T.LBRACE)) block()
    m.done(if (method) ::GoMethodDeclaration else ::GoFunctionDeclaration)
  }

  private fun signature() = mark(::GoSignature) {
    parameters()
    if (at(T.LPAREN)) mark(::GoResult, ::parameters) else if (type in TYPE_STARTS) mark(::GoResult) { type() }
  }

  /** Parameters are all named or none is: named where some name is followed by its type. */
  private fun parameters() = mark(::GoParameters) {
    eat(T.LPAREN)
    var named = false
    var i = 0
    var depth = 0
    while (true) {
      val t = b.lookAhead(i) ?: break
      if (depth == 0 && t == T.RPAREN) break
      if (t in OPENERS) depth++ else if (t in CLOSERS) depth--
      if (depth == 0 && t == T.IDENTIFIER && b.lookAhead(i - 1).let { i == 0 || it == T.COMMA } && b.lookAhead(i + 1) !in PARAMETER_TYPE_END) named = true
      i++
    }
    list(T.RPAREN) {
      mark(::GoParameterDeclaration) {
        if (named) do mark(::GoParamDefinition) { eat(T.IDENTIFIER) } while (eat(T.COMMA))
        eat(T.TRIPLE_DOT)
        type()
      }
      eat(T.COMMA)
    }
  }

  private fun type(): Boolean {
    when (type) {
      T.IDENTIFIER -> mark(::GoType) { typeReference() }
      T.MUL -> mark(::GoPointerType) { adv(); type() }
      T.LBRACK, T.MAP -> mark(::GoType) { if (at(T.MAP)) adv(); skipBalanced(); type() }
      T.CHAN, T.SEND_CHANNEL -> mark(::GoType) { adv(); eat(T.CHAN); eat(T.SEND_CHANNEL); type() }
      T.FUNC -> mark(::GoType) { adv(); signature() }
      T.LPAREN -> mark(::GoType) { adv(); type(); eat(T.RPAREN) }
      T.STRUCT -> mark(::GoStructType) {
        adv()
        if (eat(T.LBRACE)) list(T.RBRACE) {
          mark(::GoFieldDeclaration) {
            if (at(T.IDENTIFIER) && b.lookAhead(1) !in EMBEDDED_FIELD_END) {
              do mark(::GoFieldDefinition) { eat(T.IDENTIFIER) } while (eat(T.COMMA))
              type()
            }
            else mark(::GoAnonymousFieldDefinition) { type() }
            if (type in T.STRINGS) mark(::GoStringLiteral, ::adv)
          }
          eat(T.SEMICOLON)
        }
      }
      T.INTERFACE -> mark(::GoInterfaceType) {
        adv()
        if (eat(T.LBRACE)) list(T.RBRACE) {
          if (at(T.IDENTIFIER) && b.lookAhead(1) == T.LPAREN) mark(::GoMethodSpec) { adv(); signature() } else type()
          eat(T.SEMICOLON)
        }
      }
      else -> return false
    }
    return true
  }

  private fun typeReference() {
    val m = b.mark()
    adv()
    m.done(::GoTypeReferenceExpression)
    if (at(T.DOT) && b.lookAhead(1) == T.IDENTIFIER) {
      val q = m.precede()
      adv(); adv()
      q.done(::GoTypeReferenceExpression)
    }
    if (at(T.LBRACK)) skipBalanced()
  }

  private fun block() = mark(::GoBlock) {
    adv()
    list(T.RBRACE) { statement(); eat(T.SEMICOLON) }
  }

  private fun statement() {
    when (type) {
      T.RETURN -> mark(::GoCompositeElement) { adv(); if (!at(T.SEMICOLON) && !at(T.RBRACE)) expressionList(false) }
      T.VAR, T.CONST -> varDeclaration()
      T.TYPE -> typeDeclaration()
      T.LBRACE -> block()
      T.CASE, T.DEFAULT -> mark(::GoCompositeElement) { adv(); while (!at(T.COLON) && !at(T.RBRACE) && !b.eof()) progress { expression(false) }; eat(T.COLON) }
      in STATEMENT_KEYWORDS -> mark(::GoCompositeElement) {
        var header = type in HEADER_KEYWORDS
        adv()
        while (!at(T.RBRACE) && !b.eof()) {
          when {
            at(T.SEMICOLON) -> if (header) adv() else break
            at(T.LBRACE) -> { block(); header = false }
            else -> { if (type in HEADER_KEYWORDS) header = true; progress { simpleStatement(true) } }
          }
        }
      }
      else -> simpleStatement(false)
    }
  }

  private fun simpleStatement(noLiteral: Boolean): Boolean {
    val m = b.mark()
    if (at(T.IDENTIFIER) && b.lookAhead(1) == T.COLON) {
      adv(); adv()
      m.done(::GoCompositeElement)
      return true
    }
    var i = 0
    while (b.lookAhead(i) == T.IDENTIFIER && b.lookAhead(i + 1) == T.COMMA) i += 2
    if (b.lookAhead(i) == T.IDENTIFIER && b.lookAhead(i + 1) == T.VAR_ASSIGN) {
      do mark(::GoVarDefinition, ::adv) while (eat(T.COMMA))
      adv()
      eat(T.RANGE)
      expressionList(noLiteral)
      m.done(::GoVarSpec)
      return true
    }
    if (!expressionList(noLiteral)) {
      m.drop()
      return false
    }
    when {
      type in T.ASSIGN_OPS -> { adv(); eat(T.RANGE); expressionList(noLiteral); m.done(::GoCompositeElement) }
      at(T.INC) || at(T.DEC) || at(T.SEND_CHANNEL) -> { adv(); expression(noLiteral); m.done(::GoCompositeElement) }
      else -> m.drop()
    }
    return true
  }

  private fun expressionList(noLiteral: Boolean): Boolean {
    if (!expression(noLiteral)) return false
    while (eat(T.COMMA)) expression(noLiteral)
    return true
  }

  private fun expression(noLiteral: Boolean): Boolean {
    var m = b.mark()
    if (!unary(noLiteral)) {
      m.drop()
      return false
    }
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
    var last: ((ASTNode) -> PsiElement)? = when (type) {
      T.IDENTIFIER -> ::GoReferenceExpression.also { adv() }
      T.STRING, T.RAW_STRING -> ::GoStringLiteral.also { adv() }
      T.NUMBER, T.CHAR -> ::GoExpression.also { adv() }
      T.LPAREN -> ::GoParenthesesExpr.also { adv(); expression(false); eat(T.RPAREN) }
      T.FUNC -> ::GoFunctionLit.also { adv(); signature(); if (at(T.LBRACE)) block() }
      in TYPE_STARTS -> null.also { type() }
      else -> return false.also { m.drop() }
    }
    last?.let { m.done(it) }
    while (true) {
      if (last != null) m = m.precede()
      last = when {
        at(T.DOT) && b.lookAhead(1) == T.IDENTIFIER -> ::GoReferenceExpression.also { adv(); adv() }
        at(T.DOT) && b.lookAhead(1) == T.LPAREN -> ::GoExpression.also { adv(); skipBalanced() }
        at(T.LPAREN) -> ::GoCallExpr.also { arguments() }
        at(T.LBRACK) -> ::GoIndexExpr.also { adv(); list(T.RBRACK) { expression(false) } }
        at(T.LBRACE) && !noLiteral && last in LITERAL_TYPES -> ::GoCompositeLit.also { literalValue() }
        else -> return true.also { m.drop() }
      }
      m.done(last)
    }
  }

  private fun arguments() = mark(::GoArgumentList) {
    adv()
    list(T.RPAREN) { expression(false); eat(T.TRIPLE_DOT); eat(T.COMMA) }
  }

  private fun literalValue(): Unit = mark(::GoLiteralValue) {
    adv()
    list(T.RBRACE) {
      mark(::GoElement) {
        if (at(T.LBRACE)) literalValue() else expression(false)
        if (eat(T.COLON)) if (at(T.LBRACE)) literalValue() else expression(false)
      }
      eat(T.COMMA)
      eat(T.SEMICOLON)
    }
  }

  private companion object {
    val OPENERS = setOf(T.LPAREN, T.LBRACK, T.LBRACE)
    val CLOSERS = setOf(T.RPAREN, T.RBRACK, T.RBRACE)
    val TYPE_STARTS = setOf(T.IDENTIFIER, T.MUL, T.LBRACK, T.MAP, T.CHAN, T.SEND_CHANNEL, T.FUNC, T.STRUCT, T.INTERFACE)
    val STATEMENT_KEYWORDS = T.KEYWORDS.values - TYPE_STARTS
    val LITERAL_TYPES = setOf<((ASTNode) -> PsiElement)?>(null, ::GoReferenceExpression, ::GoIndexExpr)
    val RECEIVER_TYPE_END = setOf(T.RPAREN, T.DOT, T.LBRACK)
    val PARAMETER_TYPE_END = setOf(T.COMMA, T.RPAREN, T.DOT, null)
    val EMBEDDED_FIELD_END = setOf(T.DOT, T.SEMICOLON, T.RBRACE, T.STRING, T.RAW_STRING)
    val HEADER_KEYWORDS = listOf("if", "for", "switch", "select").map(T.KEYWORDS::getValue).toSet()
  }
}
