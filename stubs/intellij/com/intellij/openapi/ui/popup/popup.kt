// Platform API stand-in.
package com.intellij.openapi.ui.popup

class JBPopup(private val title: String, private val items: List<String>, private val adText: String?) {
  /**
   * Prints the items to standard output; nothing can be picked.
   */
  fun show() = println("$title\n" + items.joinToString("") { "  $it\n" } + (adText ?: ""))
}

class PopupChooserBuilder(private val items: List<String>) {
  private var title = ""
  private var adText: String? = null

  fun setTitle(title: String) = apply { this.title = title }

  fun setAdText(text: String) = apply { adText = text }

  fun createPopup() = JBPopup(title, items, adText)
}

object JBPopupFactory {
  fun getInstance() = this

  fun createPopupChooserBuilder(items: List<String>) = PopupChooserBuilder(items)
}
