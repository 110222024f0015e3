/*
 * PSI file for go.mod text that answers questions by scanning its non-whitespace children, which
 * are the flat token run the parser leaves. It pulls out the go version, the toolchain and module
 * arguments, and the paths of use directives.
 */
package com.selradex.vgo.mod.psi

import com.selradex.vgo.mod.*
import com.intellij.extapi.psi.*
import com.intellij.psi.*

class VgoFile(viewProvider: FileViewProvider) : PsiFileBase(viewProvider, VgoLanguage) {
  private val tokens get() = children.filter { it.node.elementType != TokenType.WHITE_SPACE }

  fun getGoVersion(): String? = tokens.firstOrNull { it.node.elementType == VgoTypes.GO_VERSION }?.text

  fun getToolchain(): String? = argument(VgoTypes.TOOLCHAIN)

  fun getModulePath(): String? = argument(VgoTypes.MODULE)

  fun getUsePaths(): List<String> {
    val paths = ArrayList<String>()
    var inUse = false
    var block = false
    for (token in tokens) when (token.node.elementType) {
      VgoTypes.USE -> inUse = true
      VgoTypes.LPAREN -> block = inUse
      VgoTypes.RPAREN -> { inUse = false; block = false }
      // After a path, inUse stays on only inside a block, so "use ./a" yields ./a, and "use ( ./a
      // "./b" )" yields ./a and ./b with the quotes stripped.
      VgoTypes.IDENTIFIER, VgoTypes.STRING -> if (inUse) { paths += token.text.trim('"', '`'); inUse = block }
      else -> inUse = inUse && block
    }
    return paths
  }

  // Takes the first directive followed directly by an identifier; a quoted argument is a STRING,
  // so module "x" gives null.
  private fun argument(directive: VgoTokenType) =
    tokens.zipWithNext().firstOrNull { (a, b) -> a.node.elementType == directive && b.node.elementType == VgoTypes.IDENTIFIER }?.second?.text
}
