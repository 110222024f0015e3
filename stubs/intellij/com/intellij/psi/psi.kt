// Platform API stand-in.
package com.intellij.psi

import com.intellij.lang.*
import com.intellij.openapi.application.*
import com.intellij.openapi.components.*
import com.intellij.openapi.fileTypes.*
import com.intellij.openapi.project.*
import com.intellij.openapi.util.*
import com.intellij.openapi.vfs.*
import com.intellij.psi.tree.*
import com.intellij.psi.impl.*
import com.intellij.psi.impl.PsiTreeChangeEventImpl.PsiEventType
import com.intellij.psi.util.*
import java.nio.file.*

object TokenType {
  val WHITE_SPACE = IElementType("WHITE_SPACE", null)
  val BAD_CHARACTER = IElementType("BAD_CHARACTER", null)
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
  open val containingFile: PsiFile get() = parentElement!!.containingFile
  open val project: Project get() = containingFile.project
  open val language: Language get() = containingFile.language
  val textRange: TextRange get() = node.textRange
  open val textOffset: Int get() = textRange.startOffset
  open val text: String get() = textRange.substring(containingFile.fileText)
  open val isValid: Boolean get() = valid && containingFile.isValid

  open fun accept(visitor: PsiElementVisitor) = visitor.visitElement(this)

  fun acceptChildren(visitor: PsiElementVisitor) = childList.forEach { it.accept(visitor) }
}

class FileViewProvider(val manager: PsiManager, val virtualFile: VirtualFile)

abstract class PsiFile(val viewProvider: FileViewProvider, override val language: Language) : PsiElement() {
  internal var fileText = ""
  internal lateinit var definition: ParserDefinition
  override val node get() = ASTNode(IElementType("FILE", language), TextRange(0, fileText.length))
  override val containingFile: PsiFile get() = this
  override val project get() = viewProvider.manager.project
  override val isValid get() = virtualFile.isValid
  val virtualFile get() = viewProvider.virtualFile
  val name get() = virtualFile.name

  internal fun reparse(text: String) {
    dropChildren()
    fileText = text
    val builder = PsiBuilder(text, definition.createLexer(project), definition.getWhitespaceTokens() + definition.getCommentTokens())
    definition.createParser(project).parse(definition.getFileNodeType(), builder)
    builder.build(this, definition)
  }
}

open class PsiElementVisitor {
  open fun visitElement(element: PsiElement) {}
}

@Service(Service.Level.PROJECT)
class PsiManager(val project: Project) {
  private val files = HashMap<VirtualFile, PsiFile>()
  private class Tracker : SimpleModificationTracker(), PsiModificationTracker
  private val tracker = Tracker()
  val modificationTracker: PsiModificationTracker get() = tracker

  fun findFile(file: VirtualFile): PsiFile? {
    if (file.isDirectory || !file.isValid) return null
    // Files without a language file type or parser definition give null here, whereas the platform
    // returns a plain-text or binary PsiFile for them.
    val language = (file.fileType as? LanguageFileType)?.language ?: return null
    val bean = ExtensionBean.of("com.intellij.lang.parserDefinition").find { it.attribute("language") == language.id } ?: return null
    val definition = ApplicationManager.getApplication().extension(bean) as ParserDefinition
    return synchronized(files) {
      files.getOrPut(file) { definition.createFile(FileViewProvider(this, file)).also { it.definition = definition; it.reparse(String(file.contentsToByteArray())) } }
    }
  }

  internal fun edit(file: PsiFile, start: Int, end: Int, text: String) = synchronized(files) {
    fun changed(code: PsiEventType, from: Int, to: Int) {
      var element: PsiElement = file
      while (true) element = element.children.firstOrNull { it.children.isNotEmpty() && it.textRange.startOffset <= from && to <= it.textRange.endOffset } ?: break
      PsiTreeChangePreprocessor.EP.getExtensions(project).forEach { it.treeChanged(PsiTreeChangeEventImpl(code, element)) }
    }
    changed(PsiEventType.BEFORE_CHILDREN_CHANGE, start, end)
    Files.writeString(file.virtualFile.toNioPath(), file.fileText.replaceRange(start, end, text))
    file.reparse(String(file.virtualFile.contentsToByteArray()))
    tracker.incModificationCount()
    changed(PsiEventType.CHILDREN_CHANGED, start, start + text.length)
  }

  companion object {
    fun getInstance(project: Project): PsiManager = project.service()
  }
}

class Document internal constructor(private val file: PsiFile) {

  /**
   * Writes the change straight to disk and reparses the whole file, whereas the platform's
   * Document edits in-memory text that is saved later and needs a write action.
   */
  fun replaceString(startOffset: Int, endOffset: Int, s: CharSequence) = PsiManager.getInstance(file.project).edit(file, startOffset, endOffset, s.toString())
}

@Service(Service.Level.PROJECT)
class PsiDocumentManager {
  /**
   * Makes a new Document on each call, whereas the platform returns the same Document for the same
   * file.
   */
  fun getDocument(file: PsiFile) = Document(file)

  companion object {
    fun getInstance(project: Project): PsiDocumentManager = project.service()
  }
}
