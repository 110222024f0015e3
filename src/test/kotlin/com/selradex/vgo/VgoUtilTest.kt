/*
 * Tests the helpers that read and write the go env file at the path in GOENV. It also checks the
 * lookup order for a variable across project settings, the process environment and that file, and
 * when GOPROXY needs patching for a Chinese locale.
 */
package com.selradex.vgo

import com.selradex.*
import com.selradex.vgo.configuration.*
import java.nio.file.*
import java.util.*
import kotlin.io.path.*
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class VgoUtilTest {
  /**
   * GOENV must be set when the tests run, since Paths.get throws on a null string.
   */
  private val envFile = Paths.get(System.getenv("GOENV"))
  private val project = testProject()

  @Test
  fun `writing one variable keeps the others of the go env file`() {
    // With no file, readGoEnv gives null rather than an empty map.
    envFile.deleteIfExists()
    assertNull(readGoEnv())
    writeGoEnv(mapOf("GONOSUMDB" to "a.example", "CGO_CFLAGS" to "-IC:\\include"))
    writeGoEnvVariable("GONOSUMDB", "b.example")
    assertEquals(mapOf("GONOSUMDB" to "b.example", "CGO_CFLAGS" to "-IC:\\include"), readGoEnv())
    // The entry order survives and only the changed line is rewritten; each entry is KEY=value
    // plus a newline, and the backslash is kept as one character.
    assertEquals("GONOSUMDB=b.example\nCGO_CFLAGS=-IC:\\include\n", envFile.readText())
  }

  @Test
  fun `a project value wins over the process environment, which wins over the go env file`() {
    writeGoEnv(mapOf("PATH" to "from-file", "GO_UTIL_TEST_ONLY" to "from-file"))
    assertEquals(System.getenv("PATH"), getVariableFromEnvironment(project, "PATH"))
    assertEquals("from-file", getVariableFromEnvironment(null, "GO_UTIL_TEST_ONLY"))
    VgoProjectSettings.getInstance(project).environment["PATH"] = "from-project"
    assertEquals("from-project", getVariableFromEnvironment(project, "PATH"))
  }

  @Test
  fun `GOPROXY is patched in China only while it is set nowhere and the integration is on`() {
    // The default locale is JVM-wide, so it is restored in finally even if an assertion fails.
    val locale = Locale.getDefault()
    try {
      envFile.deleteIfExists()
      Locale.setDefault(Locale.US)
      assertFalse(needToPatchGoProxyInChina(project))
      Locale.setDefault(Locale.CHINA)
      assertTrue(needToPatchGoProxyInChina(project))
      // A value found only in the go env file still counts as set.
      writeGoEnvVariable("GOPROXY", "https://goproxy.cn")
      assertFalse(needToPatchGoProxyInChina(project))
      envFile.deleteIfExists()
      VgoProjectSettings.getInstance(project).isIntegrationEnabled = false
      assertFalse(needToPatchGoProxyInChina(project))
    } finally {
      Locale.setDefault(locale)
    }
  }
}
