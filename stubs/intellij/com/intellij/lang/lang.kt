// Platform API stand-in.
package com.intellij.lang

import com.intellij.lexer.*
import com.intellij.openapi.project.*
import com.intellij.openapi.util.*
import com.intellij.psi.*
import com.intellij.psi.impl.source.tree.*
import com.intellij.psi.tree.*

open class Language(val id: String)

class ASTNode(val elementType: IElementType, val textRange: TextRange)

fun interface PsiParser {
  fun parse(root: IElementType, builder: PsiBuilder)
}

interface ParserDefinition {
  fun createLexer(project: Project?): Lexer
  fun createParser(project: Project?): PsiParser
  fun getFileNodeType(): IFileElementType
  fun getWhitespaceTokens(): TokenSet
  fun getCommentTokens(): TokenSet
  fun createElement(node: ASTNode): PsiElement
  fun createFile(viewProvider: FileViewProvider): PsiFile
}

class PsiBuilder(private val text: CharSequence, lexer: Lexer, private val skipped: TokenSet) {
  private class Token(val type: IElementType, val start: Int, val end: Int)
  class Production(val type: IElementType, val start: Int, val end: Int, val order: Int)

  private val tokens = ArrayList<Token>()
  private val productions = ArrayList<Production>()
  private var pos = 0

  init {
    lexer.start(text)
    while (true) {
      tokens += Token(lexer.tokenType ?: break, lexer.tokenStart, lexer.tokenEnd)
      lexer.advance()
    }
    skip()
  }

  private fun skip() {
    while (pos < tokens.size && tokens[pos].type in skipped) pos++
  }

  val tokenType: IElementType? get() = tokens.getOrNull(pos)?.type
  val currentOffset: Int get() = tokens.getOrNull(pos)?.start ?: text.length

  fun eof() = pos >= tokens.size

  fun advanceLexer() {
    if (pos < tokens.size) pos++
    skip()
  }

  fun lookAhead(steps: Int): IElementType? {
    var i = pos
    var left = steps
    while (i < tokens.size && (tokens[i].type in skipped || left-- > 0)) i++
    return tokens.getOrNull(i)?.type
  }

  fun mark() = Marker(pos)

  /**
   * Unlike the platform marker, this one has no rollbackTo, error or doneBefore, so a parser here
   * cannot backtrack or mark errors.
   */
  inner class Marker(private val start: Int) {
    fun done(type: IElementType) {
      var end = pos
      while (end > start && tokens[end - 1].type in skipped) end--
      productions += Production(type, start, end, productions.size)
    }

    // Does nothing here. Since only done records a production, a dropped marker still leaves no
    // node, as in the platform.
    fun drop() {}

    fun precede() = Marker(start)
  }

  internal fun build(file: PsiFile, definition: ParserDefinition) {
    val done = productions.filter { it.type != definition.getFileNodeType() }.sortedWith(compareBy<Production>({ it.start }, { -it.end }, { -it.order }))
    val stack = ArrayDeque<Pair<PsiElement, Int>>().apply { add(file to tokens.size) }
    var next = 0
    fun range(from: Int, to: Int) = TextRange(tokens.getOrNull(from)?.start ?: text.length, if (to > from) tokens[to - 1].end else tokens.getOrNull(from)?.start ?: text.length)
    for (i in 0..tokens.size) {
      while (stack.size > 1 && stack.last().second <= i) stack.removeLast()
      while (next < done.size && done[next].start == i) {
        val p = done[next++]
        val element = definition.createElement(ASTNode(p.type, range(p.start, p.end)))
        stack.last().first.addChild(element)
        if (p.end > p.start) stack.add(element to p.end)
      }
      if (i < tokens.size) stack.last().first.addChild(LeafPsiElement(ASTNode(tokens[i].type, range(i, i + 1))))
    }
  }
}
