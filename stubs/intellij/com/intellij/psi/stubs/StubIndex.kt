// Platform API stand-in.
package com.intellij.psi.stubs

import com.intellij.openapi.extensions.*
import com.intellij.openapi.project.*
import com.intellij.openapi.util.*
import com.intellij.psi.*
import com.intellij.psi.search.*
import com.intellij.psi.tree.*
import com.intellij.util.*

object StubIndex {
  fun getInstance() = this

  // Returns a new tracker whose count never changes, while the platform's tracker advances when
  // files of that element type change.
  fun getPerFileElementTypeModificationTracker(type: IFileElementType) = SimpleModificationTracker()

  @Suppress("UNCHECKED_CAST")
  fun <K, T : PsiElement> processElements(key: StubIndexKey<K, T>, name: K, project: Project, scope: GlobalSearchScope, cls: Class<T>, processor: Processor<in T>): Boolean {
    val index = StubIndexExtension.EP_NAME.extensionList.first { it.getKey() == key } as StubIndexExtension<K, T>
    val words = name.toString().split('.').map { Regex("\\b${Regex.escape(it)}\\b") }
    return scope.files().filter { file -> String(file.contentsToByteArray()).let { text -> words.all { it.containsMatchIn(text) } } }
      .mapNotNull { PsiManager.getInstance(project).findFile(it) }.flatMap { index.index(it)[name].orEmpty() }.filter(cls::isInstance).all(processor::process)
  }
}

class StubIndexKey<K, T : PsiElement>(val name: String)

abstract class StubIndexExtension<K, T : PsiElement> {
  abstract fun getKey(): StubIndexKey<K, T>
  abstract fun index(file: PsiFile): Map<K, List<T>>

  companion object {
    val EP_NAME = ExtensionPointName<StubIndexExtension<*, *>>("com.intellij.stubIndex")
  }
}

abstract class StringStubIndexExtension<T : PsiElement> : StubIndexExtension<String, T>()
