// Platform API stand-in.
package com.intellij.openapi.fileTypes

import com.intellij.lang.*
import com.intellij.lexer.*
import com.intellij.openapi.application.*
import com.intellij.openapi.components.*
import com.intellij.openapi.editor.colors.*
import com.intellij.openapi.project.*
import com.intellij.openapi.vfs.*
import com.intellij.psi.tree.*

interface FileType {
  val name: String
}

abstract class LanguageFileType(val language: Language) : FileType

object FileTypeManager {
  fun getInstance() = this

  /**
   * Gives null for an unmatched name in this stub, unlike the platform, which returns the unknown
   * file type.
   */
  fun getFileTypeByFileName(fileName: String) = find { fileName.substringAfterLast('.') in it.attribute("extensions").orEmpty().split(';') || fileName in it.attribute("fileNames").orEmpty().split(';') }

  fun findFileTypeByName(name: String) = find { it.attribute("name") == name }

  private fun find(bean: (ExtensionBean) -> Boolean) = ExtensionBean.of("com.intellij.fileType").find(bean)?.let { ApplicationManager.getApplication().extension(it) as FileType }
}

interface SyntaxHighlighter {
  fun getHighlightingLexer(): Lexer

  fun getTokenHighlights(tokenType: IElementType): Array<TextAttributesKey>
}

abstract class SyntaxHighlighterBase : SyntaxHighlighter {
  companion object {
    fun fillMap(map: MutableMap<IElementType, TextAttributesKey>, value: TextAttributesKey, vararg types: IElementType) {
      for (type in types) map[type] = value
    }

    fun pack(key: TextAttributesKey?): Array<TextAttributesKey> = listOfNotNull(key).toTypedArray()
  }
}

abstract class SyntaxHighlighterFactory {
  abstract fun getSyntaxHighlighter(project: Project?, virtualFile: VirtualFile?): SyntaxHighlighter

  companion object {
    fun getSyntaxHighlighter(language: Language, project: Project?, file: VirtualFile?): SyntaxHighlighter? =
      ExtensionBean.of("com.intellij.lang.syntaxHighlighterFactory").find { it.attribute("language") == language.id }
        ?.let { (ApplicationManager.getApplication().extension(it) as SyntaxHighlighterFactory).getSyntaxHighlighter(project, file) }
  }
}
