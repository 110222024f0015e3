// Platform API stand-in.
package com.intellij.openapi.ui

import com.intellij.openapi.project.*
import com.intellij.ui.dsl.builder.*
import java.awt.*
import javax.swing.*

abstract class DialogWrapper(project: Project?) {
  var title = ""
  private lateinit var center: JComponent

  protected fun init() {
    center = createCenterPanel()
  }

  protected abstract fun createCenterPanel(): JComponent

  fun showAndGet(): Boolean {
    val dialog = JDialog(null, title, java.awt.Dialog.ModalityType.APPLICATION_MODAL)
    var ok = false
    fun button(text: String, action: () -> Unit) = JButton(text).apply { addActionListener { action(); dialog.dispose() } }
    dialog.contentPane.add(center)
    dialog.contentPane.add(JPanel(FlowLayout(FlowLayout.RIGHT)).apply {
      // OK applies the panel and closes with no input validation, unlike the platform dialog.
      add(button("OK") { (center as? DialogPanel)?.apply(); ok = true })
      add(button("Cancel") {})
    }, BorderLayout.SOUTH)
    dialog.pack()
    dialog.isVisible = true
    return ok
  }
}
