/*
 * Builds navigation popups for Go elements: showPopup collects every hit of the given
 * GoInheritorsSearch, converts each with caster, renders them to strings and shows them in a
 * chooser titled from the hit count. The renderers label an element by name and file, or a method
 * by receiver, method name and file.
 */
package com.selradex.go

import com.selradex.psi.*
import com.intellij.openapi.editor.*
import com.intellij.openapi.ui.popup.*
import com.intellij.psi.*
import com.intellij.psi.util.*
import java.awt.event.*

object GoGotoUtil {
  fun param(element: GoNamedElement) = element

  fun getDefaultRenderer(element: GoNamedElement): (GoNamedElement) -> String = { "${it.name} (${it.containingFile.name})" }

  fun <T : GoNamedElement> showPopup(event: MouseEvent?, editor: Editor?, param: GoNamedElement, caster: (PsiElement) -> T, titleFn: (Int) -> String,
                                     findUsagesTitle: String, renderer: (T) -> String, search: GoInheritorsSearch) {
    val items = ArrayList<T>()
    // The processor always returns true, so the search is never cut short.
    search.processQuery(param) { items += caster(it); true }
    JBPopupFactory.getInstance().createPopupChooserBuilder(items.map(renderer)).setTitle(titleFn(items.size)).setAdText(findUsagesTitle).createPopup().show()
  }
}

object GoMethodRenderer {
  /**
   * The receiver is the declared receiver type's text, or for an interface method the enclosing
   * type spec's name, giving for example "(*Server).ServeHTTP (server.go)".
   */
  fun getSameNames(methodSpec: GoMethodSpec): (GoNamedSignatureOwner) -> String = {
    val receiver = (it as? GoMethodDeclaration)?.receiver?.type?.text ?: it.parentOfType<GoTypeSpec>()?.name
    "($receiver).${methodSpec.name} (${it.containingFile.name})"
  }
}
