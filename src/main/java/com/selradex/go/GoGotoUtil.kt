package com.selradex.go

import com.selradex.psi.*
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.psi.PsiElement
import com.intellij.psi.util.parentOfType
import java.awt.event.MouseEvent

object GoGotoUtil {
  /** The search parameter: the element whose implementations are searched for. */
  fun param(element: GoNamedElement) = element

  fun getDefaultRenderer(element: GoNamedElement): (GoNamedElement) -> String = { "${it.name} (${it.containingFile.name})" }

  fun <T : GoNamedElement> showPopup(event: MouseEvent?, editor: Editor?, param: GoNamedElement, caster: (PsiElement) -> T, titleFn: (Int) -> String,
                                     findUsagesTitle: String, renderer: (T) -> String, search: GoInheritorsSearch) {
    val items = ArrayList<T>()
    search.processQuery(param) { items += caster(it); true }
    JBPopupFactory.getInstance().createPopupChooserBuilder(items.map(renderer)).setTitle(titleFn(items.size)).setAdText(findUsagesTitle).createPopup().show()
  }
}

object GoMethodRenderer {
  /** Methods of one name, told apart by their receiver type. */
  fun getSameNames(methodSpec: GoMethodSpec): (GoNamedSignatureOwner) -> String = {
    val receiver = (it as? GoMethodDeclaration)?.receiver?.type?.text ?: it.parentOfType<GoTypeSpec>()?.name
    "($receiver).${methodSpec.name} (${it.containingFile.name})"
  }
}
