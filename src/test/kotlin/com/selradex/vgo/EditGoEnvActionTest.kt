/*
 * Drives the Go.EditSystemGoEnv action end to end. It opens the dialog, edits its environment
 * field and presses OK or Cancel, then checks the go env file, the integration topic and the
 * GOPROXY_MISSING flag. runAction blocks until a window shows, works on its components on the
 * Swing thread and then waits for the project to go idle.
 */
package com.selradex.vgo

import com.selradex.*
import com.selradex.vgo.configuration.*
import com.intellij.openapi.actionSystem.*
import com.intellij.openapi.project.*
import java.awt.*
import java.nio.file.*
import javax.swing.*
import kotlin.io.path.*
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class EditGoEnvActionTest {
  /**
   * Yields this component first, then every descendant of a container, depth first.
   */
  private fun Component.all(): Sequence<Component> = sequenceOf(this) + ((this as? Container)?.components.orEmpty().asSequence().flatMap { it.all() })

  private fun runAction(project: Project, inDialog: (Sequence<Component>) -> Unit) {
    ActionManager.getInstance().getAction("Go.EditSystemGoEnv")!!.actionPerformed(AnActionEvent(project))
    var dialog: Window? = null
    // Polls every 20 ms with no time limit and takes the first showing window as the dialog.
    while (dialog == null) dialog = Window.getWindows().find { it.isShowing }.also { Thread.sleep(20) }
    SwingUtilities.invokeAndWait { inDialog(dialog.all()) }
    project.awaitIdle()
  }

  @Test
  fun `the dialog shows the go env file, OK writes it and tells the integration, Cancel writes nothing`() {
    // GOENV must be set in the test environment; without it Paths.get throws.
    val envFile = Paths.get(System.getenv("GOENV"))
    writeGoEnv(mapOf("GOPRIVATE" to "example.com", "GONOSUMDB" to "a.example"))
    val project = testProject()
    var changed = false
    project.messageBus.connect().subscribe(VgoProjectSettings.VGO_INTEGRATION_TOPIC, VgoProjectSettings.VgoIntegrationListener { changed = true })
    // Set beforehand so that the test can see OK clearing it.
    VgoIntegrationManager.GOPROXY_MISSING[project] = true
    runAction(project) { components ->
      val field = components.filterIsInstance<VgoEnvironmentVariablesField>().single()
      assertEquals(mapOf("GOPRIVATE" to "example.com", "GONOSUMDB" to "a.example"), field.envs)
      // Only the GONOSUMDB value changes; OK must write it and leave GOPRIVATE as it was.
      field.text = field.text.replace("a.example", "b.example")
      components.filterIsInstance<JButton>().single { it.text == "OK" }.doClick()
    }
    assertEquals(mapOf("GOPRIVATE" to "example.com", "GONOSUMDB" to "b.example"), readGoEnv())
    val written = envFile.readText()
    assertEquals(false, VgoIntegrationManager.GOPROXY_MISSING.get(project))
    assertTrue(changed)
    runAction(project) { components ->
      components.filterIsInstance<VgoEnvironmentVariablesField>().single().text = "GOPROXY=off"
      components.filterIsInstance<JButton>().single { it.text == "Cancel" }.doClick()
    }
    // Cancel must leave the file exactly as OK wrote it, even though the field now says
    // GOPROXY=off.
    assertEquals(written, envFile.readText())
  }
}
