/*
 * Hooks the go.mod lexer into the platform with whitespace and comment token sets, a file node
 * type and a parser that builds no structure. Every PSI element is a plain ASTWrapperPsiElement,
 * and files become VgoFile.
 */
package com.selradex.vgo.mod

import com.selradex.vgo.mod.psi.*
import com.intellij.extapi.psi.*
import com.intellij.lang.*
import com.intellij.openapi.project.*
import com.intellij.psi.*
import com.intellij.psi.tree.*

class VgoParserDefinition : ParserDefinition {
  override fun createLexer(project: Project?) = VgoLexer()

  // Consumes every token under one root marker, so the file holds just the tokens in order, which
  // is the flat shape VgoFile scans.
  override fun createParser(project: Project?) = PsiParser { root, builder ->
    val marker = builder.mark()
    while (!builder.eof()) builder.advanceLexer()
    marker.done(root)
  }

  override fun getFileNodeType() = FILE

  override fun getWhitespaceTokens() = TokenSet.create(TokenType.WHITE_SPACE)

  override fun getCommentTokens() = TokenSet.create(VgoTokenTypes.COMMENT)

  override fun createElement(node: ASTNode) = ASTWrapperPsiElement(node)

  override fun createFile(viewProvider: FileViewProvider) = VgoFile(viewProvider)

  companion object {
    val FILE = IFileElementType(VgoLanguage)
  }
}
