/*
 * Checks which Go SDK the toolchain service leaves on a module after a scan. Homes for 1.22.1,
 * 1.20.5 and 1.23.0 are made under ASDF_DATA_DIR, and only 1.22.1 gets a go binary. scan sets
 * 1.22.1 as the project SDK, applies the given go.mod, optional .tool-versions and GOTOOLCHAIN,
 * runs the scan, waits and returns the module's SDK version.
 */
package com.selradex.vgo.sdk

import com.selradex.*
import com.selradex.sdk.*
import com.selradex.vgo.configuration.*
import com.selradex.vgo.project.*
import com.intellij.openapi.components.*
import java.nio.file.*
import kotlin.io.path.*
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class VgoToolchainServiceTest {
  private fun sdk(version: String, toolchainAware: Boolean = false): GoSdk {
    val home = Paths.get(System.getenv("ASDF_DATA_DIR"), "installs", "golang", version, "go").createDirectories()
    // VERSION holds go plus the version, for example go1.20.5 for sdk("1.20.5").
    home.resolve("VERSION").writeText("go$version\n")
    // REPLACE_EXISTING lets the copy succeed when an earlier run left the binary in place.
    if (toolchainAware) Files.copy(Paths.get("stubs/go-toolchain/go"), home.resolve("bin").createDirectories().resolve("go"), StandardCopyOption.REPLACE_EXISTING)
    return GoSdk.fromHomePath(home.toString(), false)
  }

  private val current = sdk("1.22.1", toolchainAware = true).also { sdk("1.20.5"); sdk("1.23.0") }

  private fun scan(goMod: String, toolVersions: String? = null, goToolchain: String? = null): String {
    val project = testProject("go.mod" to goMod, *listOfNotNull(toolVersions?.let { ".tool-versions" to it }).toTypedArray()).apply { awaitIdle() }
    val module = project.modules.single()
    // The module is registered by hand as a standalone example.com/m rooted at its content root.
    VgoModulesRegistry.getInstance(project).restoreModules(module, mapOf(module.contentRoot to VgoStandaloneModule("example.com/m", module.contentRoot, null, emptyList())))
    goToolchain?.let { VgoProjectSettings.getInstance(project).environment["GOTOOLCHAIN"] = it }
    GoSdkService.getInstance(project).setSdk(current)
    project.service<VgoToolchainService>().launchToolchainScan(module)
    project.awaitIdle()
    return GoSdkService.getInstance(project).getSdk(module).version
  }

  @Test
  fun `a module asking for a newer Go switches to the GOROOT that go env names`() {
    assertEquals("1.23.0", scan("module m\n\ngo 1.22\n\ntoolchain go1.23.0\n"))
  }

  @Test
  fun `a GOTOOLCHAIN that forbids upgrades wins, one that allows them applies where no module asks for more`() {
    // go1.20.5 alone pins 1.20.5 even though go.mod says 1.23.0. With +auto, a go.mod asking for
    // more wins, while one asking only 1.21 gets 1.20.5; local keeps the current 1.22.1.
    assertEquals("1.20.5", scan("module m\n\ngo 1.23.0\n", goToolchain = "go1.20.5"))
    assertEquals("1.23.0", scan("module m\n\ngo 1.23.0\n", goToolchain = "go1.20.5+auto"))
    assertEquals("1.20.5", scan("module m\n\ngo 1.21\n", goToolchain = "go1.20.5+auto"))
    assertEquals("1.22.1", scan("module m\n\ngo 1.21\n", goToolchain = "local"))
  }

  @Test
  fun `the version asdf names in the nearest tool-versions is taken`() {
    // The nodejs line is skipped, and of 1.19.2 and 1.20.5 on the golang line the result is
    // 1.20.5. In the next case, 1.18.1 has no home here and the scan keeps 1.22.1.
    assertEquals("1.20.5", scan("module m\n\ngo 1.20\n", toolVersions = "nodejs 20.1.0\ngolang 1.19.2 1.20.5 # ok\n"))
    assertEquals("1.22.1", scan("module m\n\ngo 1.20\n", toolVersions = "golang 1.18.1\n"))
  }
}
