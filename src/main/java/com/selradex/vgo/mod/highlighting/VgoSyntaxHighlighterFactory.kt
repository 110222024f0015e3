/*
 * Returns a new VgoSyntaxHighlighter for every request, whatever the project or file.
 */
package com.selradex.vgo.mod.highlighting

import com.intellij.openapi.fileTypes.*
import com.intellij.openapi.project.*
import com.intellij.openapi.vfs.*

class VgoSyntaxHighlighterFactory : SyntaxHighlighterFactory() {
  override fun getSyntaxHighlighter(project: Project?, virtualFile: VirtualFile?) = VgoSyntaxHighlighter()
}
