/*
 * Wires the Go lexer, parser, file root type and comment and whitespace token sets into the
 * platform; createElement's cast holds because every marker the parser closes, apart from the file
 * root, carries a GoCompositeElementType holding its PSI constructor.
 */
package com.selradex.parser

import com.selradex.*
import com.selradex.lexer.*
import com.selradex.psi.*
import com.intellij.lang.*
import com.intellij.openapi.project.*
import com.intellij.psi.*
import com.intellij.psi.tree.*

class GoParserDefinition : ParserDefinition {
  override fun createLexer(project: Project?) = GoLexer()
  override fun createParser(project: Project?) = GoParser()
  override fun getFileNodeType() = GoFileElementType
  override fun getWhitespaceTokens() = TokenSet.create(TokenType.WHITE_SPACE)
  override fun getCommentTokens() = TokenSet.create(GoTokenTypes.LINE_COMMENT, GoTokenTypes.MULTILINE_COMMENT)
  override fun createElement(node: ASTNode) = (node.elementType as GoCompositeElementType).factory(node)
  override fun createFile(viewProvider: FileViewProvider) = GoFile(viewProvider)
}
