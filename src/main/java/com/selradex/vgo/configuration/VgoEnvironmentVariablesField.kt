/*
 * Text area that shows and edits environment variables as one KEY=value line each.
 */
package com.selradex.vgo.configuration

import javax.swing.*

class VgoEnvironmentVariablesField : JTextArea(6, 40) {
  // Reading drops lines without '=', splits at the first '=' and trims only the key, so "A = x=y"
  // gives A to " x=y"; a repeated key keeps its last value.
  var envs: Map<String, String>
    get() = text.lines().filter { '=' in it }.associate { it.substringBefore('=').trim() to it.substringAfter('=') }
    set(value) {
      text = value.entries.joinToString("\n") { "${it.key}=${it.value}" }
    }
}
