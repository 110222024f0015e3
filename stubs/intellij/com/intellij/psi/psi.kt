// Stands in for the IntelliJ Platform API: the PSI tree, PSI files and the manager that parses and caches them.
package com.intellij.psi

import com.intellij.lang.ASTNode
import com.intellij.lang.Language
import com.intellij.lang.ParserDefinition
import com.intellij.lang.PsiBuilder
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.ExtensionBean
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.fileTypes.LanguageFileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.tree.IElementType
import java.nio.file.Files

object TokenType {
  @JvmField val WHITE_SPACE = IElementType("WHITE_SPACE", null)
  @JvmField val BAD_CHARACTER = IElementType("BAD_CHARACTER", null)
}

abstract class PsiElement : UserDataHolderBase() {
  abstract val node: ASTNode
  private var parentElement: PsiElement? = null
  private val childList = ArrayList<PsiElement>()
  private var valid = true

  internal fun addChild(child: PsiElement) {
    child.parentElement = this
    childList += child
  }

  internal fun dropChildren() {
    childList.forEach { it.dropChildren(); it.valid = false }
    childList.clear()
  }

  open val parent: PsiElement? get() = parentElement
  val children: Array<PsiElement> get() = childList.toTypedArray()
  val firstChild: PsiElement? get() = childList.firstOrNull()
  val lastChild: PsiElement? get() = childList.lastOrNull()
  val nextSibling: PsiElement? get() = parentElement?.childList?.let { it.getOrNull(it.indexOf(this) + 1) }
  val prevSibling: PsiElement? get() = parentElement?.childList?.let { it.getOrNull(it.indexOf(this) - 1) }
  open val containingFile: PsiFile get() = parentElement!!.containingFile
  open val project: Project get() = containingFile.project
  open val language: Language get() = containingFile.language
  val textRange: TextRange get() = node.textRange
  open val textOffset: Int get() = textRange.startOffset
  open val text: String get() = textRange.substring(containingFile.fileText)
  open val isValid: Boolean get() = valid && containingFile.isValid

  open fun accept(visitor: PsiElementVisitor) = visitor.visitElement(this)

  fun acceptChildren(visitor: PsiElementVisitor) = childList.forEach { it.accept(visitor) }

  override fun toString() = "${javaClass.simpleName}(${node.elementType})"
}

class FileViewProvider(val manager: PsiManager, val virtualFile: VirtualFile)

abstract class PsiFile(val viewProvider: FileViewProvider, override val language: Language) : PsiElement() {
  internal var fileText = ""
  override val node get() = ASTNode(IElementType("FILE", language), TextRange(0, fileText.length))
  override val containingFile: PsiFile get() = this
  override val project get() = viewProvider.manager.project
  override val isValid get() = virtualFile.isValid
  val virtualFile get() = viewProvider.virtualFile
  val name get() = virtualFile.name

  override fun accept(visitor: PsiElementVisitor) = visitor.visitFile(this)

  internal fun reparse(text: String, definition: ParserDefinition) {
    dropChildren()
    fileText = text
    val builder = PsiBuilder(text, definition.createLexer(project), definition.getWhitespaceTokens() + definition.getCommentTokens())
    definition.createParser(project).parse(definition.getFileNodeType(), builder)
    builder.build(this, definition)
  }
}

open class PsiElementVisitor {
  open fun visitElement(element: PsiElement) {}

  open fun visitFile(file: PsiFile) = visitElement(file)
}

/** Parses each file once, by the parser definition of its language, and again when the file changes on disk. */
@Service(Service.Level.PROJECT)
class PsiManager(val project: Project) {
  private val files = HashMap<VirtualFile, Pair<Any, PsiFile>>()

  fun findFile(file: VirtualFile): PsiFile? {
    if (file.isDirectory || !file.isValid) return null
    val language = (file.fileType as? LanguageFileType)?.language ?: return null
    val bean = ExtensionBean.of("com.intellij.lang.parserDefinition").find { it.attribute("language") == language.id } ?: return null
    val definition = ApplicationManager.getApplication().extension(bean) as ParserDefinition
    val stamp = Files.getLastModifiedTime(file.toNioPath()) to Files.size(file.toNioPath())
    synchronized(files) {
      files[file]?.let { (oldStamp, psi) -> if (oldStamp == stamp) return psi }
      val psi = files[file]?.second ?: definition.createFile(FileViewProvider(this, file))
      psi.reparse(String(file.contentsToByteArray()), definition)
      files[file] = stamp to psi
      return psi
    }
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): PsiManager = project.service()
  }
}
