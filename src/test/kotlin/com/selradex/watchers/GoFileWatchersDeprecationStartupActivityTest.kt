/*
 * Opens a project whose .idea/watchers file enables a gofmt -w watcher. It checks that startup
 * turns gofmt-on-reformat off and prints one line naming the fmt watcher, and that a second check
 * after turning it back on prints no more.
 */
package com.selradex.watchers

import com.selradex.*
import com.selradex.formatter.settings.*
import com.intellij.application.options.*
import java.io.*
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class GoFileWatchersDeprecationStartupActivityTest {
  @Test
  fun `a gofmt -w watcher turns gofmt on reformat off with one notification, and a later check does not notify again`() {
    val out = ByteArrayOutputStream()
    // stdout goes to a buffer so printed lines can be counted, and it is restored before
    // asserting.
    val stdout = System.out.also { System.setOut(PrintStream(out, true)) }
    val project = testProject(".idea/watchers" to "true\tfmt\tGo\t/usr/lib/go/bin/gofmt\t-w\n").apply { awaitIdle() }
    val settings = CodeStyle.getSettings(project).getCustomSettings(GoCodeStyleSettings::class.java)
    val turnedOff = !settings.RUN_GO_FMT_ON_REFORMAT
    settings.RUN_GO_FMT_ON_REFORMAT = true
    checkFormatterAndWatchersSettings(project)
    System.setOut(stdout)
    assertTrue(turnedOff)
    assertEquals(1, out.toString().lines().count { "'fmt'" in it })
  }
}
