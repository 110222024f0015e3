/*
 * Checks the attribute keys that the go.mod and go.work highlighter gives each token. highlight
 * opens a project holding one file and asks the platform for the highlighter of that file's
 * language. It runs that highlighter's lexer over the text and renders each token except
 * whitespace as text:keys.
 */
package com.selradex.vgo.mod

import com.selradex.*
import com.intellij.openapi.fileTypes.*
import com.intellij.psi.*
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class VgoSyntaxHighlighterTest {
  private fun highlight(name: String, text: String): List<String> {
    val project = testProject(name to text)
    val file = project.modules.single().contentRoot.findChild(name)!!
    // Looking the highlighter up by the file's language lets go.work reach the same highlighter as
    // go.mod.
    val highlighter = SyntaxHighlighterFactory.getSyntaxHighlighter((file.fileType as LanguageFileType).language, project, file)!!
    val lexer = highlighter.getHighlightingLexer()
    lexer.start(text)
    return buildList {
      while (lexer.tokenType != null) {
        // Keys are joined with commas, so a token with no key shows as its text followed by a bare
        // colon, such as example.com/m:.
        if (lexer.tokenType != TokenType.WHITE_SPACE) add("${text.substring(lexer.tokenStart, lexer.tokenEnd)}:${highlighter.getTokenHighlights(lexer.tokenType!!).joinToString()}")
        lexer.advance()
      }
    }
  }

  @Test
  fun `each directive, the go version and comments get their keys, a stray character BAD_CHARACTER`() {
    val text = """
      |module example.com/m // main
      |go 1.22.1
      |toolchain go1.22.3
      |require (
      |  example.com/go v1.0.0
      |)
      |replace example.com/go => ../go
      |exclude example.com/x v1.0.0
      |retract [v1.0.0, v1.0.1]
      |godebug default=go1.21
      |use ./a {
      """.trimMargin()
    // Only each directive word, the go version and the comment get keys. Module paths, versions,
    // the toolchain value and punctuation get none, and the lone brace after use is BAD_CHARACTER.
    assertEquals(listOf(
      "module:VGO_MODULE_KEYWORD", "example.com/m:", "// main:VGO_COMMENT",
      "go:VGO_GO_KEYWORD", "1.22.1:VGO_GO_VERSION",
      "toolchain:VGO_TOOLCHAIN_KEYWORD", "go1.22.3:",
      "require:VGO_REQUIRE_KEYWORD", "(:", "example.com/go:", "v1.0.0:", "):",
      "replace:VGO_REPLACE_KEYWORD", "example.com/go:", "=>:", "../go:",
      "exclude:VGO_EXCLUDE_KEYWORD", "example.com/x:", "v1.0.0:",
      "retract:VGO_RETRACT_KEYWORD", "[:", "v1.0.0:", ",:", "v1.0.1:", "]:",
      "godebug:VGO_GODEBUG_KEYWORD", "default=go1.21:",
      "use:VGO_USE_KEYWORD", "./a:", "{:VGO_BAD_CHARACTER",
    ), highlight("go.mod", text))
  }

  @Test
  fun `go work files share the highlighter, and a directive word inside a block is no keyword`() {
    // The top-level go is a keyword, while the same word inside the use block gets no key.
    assertEquals(listOf("go:VGO_GO_KEYWORD", "1.22:VGO_GO_VERSION", "use:VGO_USE_KEYWORD", "(:", "go:", "):"),
      highlight("go.work", "go 1.22\nuse (\n  go\n)\n"))
  }
}
