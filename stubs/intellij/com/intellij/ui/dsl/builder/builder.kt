// Platform API stand-in.
package com.intellij.ui.dsl.builder

import java.awt.*
import javax.swing.*

class MutableProperty<T>(val get: () -> T, val set: (T) -> Unit)

interface Align

enum class AlignX : Align { FILL }

class DialogPanel : JPanel() {
  internal val appliers = ArrayList<() -> Unit>()

  fun apply() = appliers.forEach { it() }
}

class Cell<T : JComponent>(private val row: JPanel, private val panel: DialogPanel, val component: T) {
  /**
   * Ignores the alignment, unlike the platform DSL, which lays the cell out with it.
   */
  fun align(align: Align) = this

  fun comment(comment: String?) = apply { row.add(JLabel(comment), BorderLayout.SOUTH) }

  fun <V> bind(componentGet: (T) -> V, componentSet: (T, V) -> Unit, prop: MutableProperty<V>) = apply {
    componentSet(component, prop.get())
    panel.appliers += { prop.set(componentGet(component)) }
  }
}

class Row(private val row: JPanel, private val panel: DialogPanel) {
  fun <T : JComponent> cell(component: T) = Cell(row, panel, component).also { row.add(component) }
}

class Panel(private val panel: DialogPanel) {
  fun row(label: String, init: Row.() -> Unit) {
    val row = JPanel(BorderLayout()).apply { add(JLabel(label), BorderLayout.WEST) }
    Row(row, panel).init()
    panel.add(row)
  }
}

fun panel(init: Panel.() -> Unit) = DialogPanel().apply { layout = BoxLayout(this, BoxLayout.Y_AXIS); Panel(this).init() }
