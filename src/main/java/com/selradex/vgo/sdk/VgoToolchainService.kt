/*
 * Chooses the Go SDK for a project module from the GOTOOLCHAIN variable, asdf version settings and
 * the go/toolchain directives of the modules' go.mod files. launchToolchainScan reloads the SDK
 * list and then runs doToolchainScan in a coroutine on the service scope. A pinned GOTOOLCHAIN
 * wins outright. Otherwise, when a toolchain-capable SDK is available and some go.mod asks for a
 * newer Go than the base SDK, `go env -json GOROOT` runs in that module and its reported GOROOT
 * becomes the SDK. Failing that, a GOTOOLCHAIN version or the asdf SDK is applied, and every SDK
 * change happens inside a write action.
 */
package com.selradex.vgo.sdk

import com.selradex.execution.GoWslUtil
import com.selradex.sdk.GoSdk
import com.selradex.sdk.GoSdkService
import com.selradex.sdk.GoSdkUtil
import com.selradex.sdk.combobox.GoSdkList
import com.selradex.sdk.combobox.GoSdkPathDiscoverer
import com.selradex.util.GoExecutor
import com.selradex.vgo.configuration.VgoEnvironmentVariable
import com.selradex.vgo.getVariableFromEnvironment
import com.selradex.vgo.mod.psi.VgoFile
import com.selradex.vgo.project.VgoModule
import com.selradex.vgo.project.VgoModulesRegistry
import com.google.gson.JsonParser
import com.intellij.execution.OutputListener
import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.application.writeAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.intellij.util.EnvironmentUtil
import com.intellij.util.SystemProperties
import com.intellij.util.TimeoutUtil
import java.nio.file.Path
import java.nio.file.Paths
import kotlin.io.path.bufferedReader
import kotlin.io.path.isRegularFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Service(Service.Level.PROJECT)
class VgoToolchainService(private val project: Project, private val cs: CoroutineScope) {

    fun launchToolchainScan(module: Module) {
        cs.launch {
            GoSdkList.getInstance().reloadSdks(project) {}
            val startTime = System.nanoTime()
            doToolchainScan(module)
            LOG.debug("doToolchainScan time: ", TimeoutUtil.getDurationMillis(startTime))
        }
    }

    private suspend fun doToolchainScan(module: Module) {
        val currentSdk = GoSdkService.getInstance(project).getSdk(module)
        val compatibleSdks = GoSdkUtil.getCompatibleGoSdks(project, module).filter { it.isValid }
        val toolchainEnv = GoToolchainEnvironmentVariable.parse(project)
        val goToolchainVersion = toolchainEnv?.goToolchainVersion
        // A value such as "go1.21.0" with no "+auto" or "+path" gives allowsUpgrade false, so the
        // matching SDK is chosen and asdf and go.mod are not consulted.
        if (goToolchainVersion != null && toolchainEnv?.allowsUpgrade == false) {
            setSdkFromToolchainEnvironmentVariable(compatibleSdks, currentSdk, goToolchainVersion)
            return
        }
        val vgoModules = VgoModulesRegistry.getInstance(project).modules
        val asdfSdk = findSdkInAsdf(compatibleSdks, vgoModules)
        val baseSdk = asdfSdk ?: currentSdk
        // A null executor means neither the base SDK nor the first compatible SDK supports
        // toolchains, so only the asdf choice can still apply.
        val goExecutor = getToolchainAwareExecutor(module, compatibleSdks, baseSdk)
        if (goExecutor == null) {
            tryAsdfSdk(currentSdk, asdfSdk)
            return
        }
        // Maps each required version to its module; when two modules need the same version, toMap
        // keeps the later one.
        val possibleActualGoRoots = vgoModules
            .mapNotNull { module -> smartReadAction(project) { getGoVersionFromModFile(module) }?.let { it to module } }
            .toMap()
        // Only the highest required version matters: with modules needing 1.21 and 1.22 and a base
        // SDK of 1.21.5, 1.22 is newer, so go env runs in the 1.22 module's root.
        possibleActualGoRoots.entries
            .maxWithOrNull { (x, _), (y, _) -> GoSdkUtil.compareVersions(x, y) }
            ?.let { (version, vgoModule) ->
                if (GoSdkUtil.compareVersions(baseSdk.version, version) < 0) {
                    runGoEnvForActualGoRoot(goExecutor, vgoModule, currentSdk)
                    return
                }
            }
        // Reached when GOTOOLCHAIN allows upgrades, for example "go1.22.1+auto", or when go.mod
        // asks for nothing newer than the base SDK.
        goToolchainVersion?.let {
            setSdkFromToolchainEnvironmentVariable(compatibleSdks, currentSdk, it)
            return
        }
        tryAsdfSdk(currentSdk, asdfSdk)
    }

    private suspend fun setSdkFromToolchainEnvironmentVariable(
        sdks: List<GoSdk>,
        currentSdk: GoSdk,
        toolchainEnv: String
    ) {
        // "go1.22.1" becomes "1.22.1", which must equal an SDK version string exactly.
        val version = toolchainEnv.removePrefix("go")
        val selectedSdk = sdks.find { it.version == version }
        // With no matching SDK, or the match already selected, the current SDK is kept.
        if (selectedSdk == null || selectedSdk == currentSdk) {
            return
        }
        writeAction {
            GoSdkService.getInstance(project).setSdk(GoSdk.fromUrl(selectedSdk.getHomeUrl()))
        }
        LOG.info("Switched to Go $version SDK from ${selectedSdk.getHomeUrl()} specified in toolchain environment variable")
    }

    private suspend fun tryAsdfSdk(currentSdk: GoSdk, asdfSdk: GoSdk?) {
        if (asdfSdk == null || currentSdk == asdfSdk) {
            return
        }
        writeAction {
            GoSdkService.getInstance(project).setSdk(asdfSdk)
        }
        LOG.info("Switched to Go ${asdfSdk.version} SDK from ${asdfSdk.getHomeUrl()} specified by asdf")
    }

    /**
     * Runs go env without a pseudo-terminal and parses its stdout only when the command succeeded;
     * output of a failed run is dropped.
     */
    private fun runGoEnvForActualGoRoot(goExecutor: GoExecutor, vgoModule: VgoModule, currentSdk: GoSdk) {
        val outputListener = OutputListener()
        val moduleRootPath = vgoModule.root.getPath()
        goExecutor
            .withPtyEnabled(false)
            .withParameters("env", "-json", "GOROOT")
            .withWorkDirectory(moduleRootPath)
            .withProcessListener(outputListener)
            .executeWithProgress(
                true,
                true,
                null,
                commandKey(moduleRootPath)
            ) { result ->
                if (result.status != GoExecutor.ExecutionResult.Status.SUCCEEDED) {
                    return@executeWithProgress
                }
                processOutput(outputListener.output.stdout, currentSdk)
            }
    }

    private fun processOutput(output: String, currentSdk: GoSdk) {
        // Output that is JSON but not an object ends processing; Gson throws on output that is not
        // valid JSON.
        val jsonObject = JsonParser.parseString(output).takeIf { it.isJsonObject }?.asJsonObject ?: return
        val rootVariableValue = jsonObject.get("GOROOT")?.asString
            ?: return
        // For an SDK inside WSL, the Linux GOROOT is turned into a Windows path before it is
        // compared.
        val newRoot = GoWslUtil.getWsl(currentSdk)?.getWindowsPath(rootVariableValue) ?: rootVariableValue
        val currentRoot = currentSdk.getSdkRoot()
        // Avoids resetting the SDK when go env reports the root already in use.
        if (currentRoot != null && VfsUtilCore.pathEqualsTo(currentRoot, newRoot)) {
            return
        }
        // The callback is not a coroutine, so the write action is launched on the service scope.
        cs.launch {
            writeAction {
                GoSdkService.getInstance(project).setSdk(GoSdk.fromHomePath(newRoot, true))
                LOG.info("Switched to Go SDK from $newRoot fetched from go env")
            }
        }
    }

    /**
     * Only the first compatible SDK is tried as a fallback; later ones are not checked for
     * toolchain support.
     */
    private fun getToolchainAwareExecutor(module: Module, sdks: List<GoSdk>, baseSdk: GoSdk): GoExecutor? {
        val defaultExecutor = GoExecutor.`in`(project, module)
        if (baseSdk.supportsToolchains()) {
            return defaultExecutor.withSdk(baseSdk)
        }
        return sdks.firstOrNull()?.takeIf { it.supportsToolchains() }?.let { defaultExecutor.withSdk(it) }
    }

    /**
     * Returns the higher of the toolchain and go directives: "go 1.21" with "toolchain go1.22.3"
     * gives "1.22.3", and a "default" toolchain is ignored.
     */
    private fun getGoVersionFromModFile(vgoModule: VgoModule): String? {
        val rootFile = vgoModule.root.takeIf { it.isValid } ?: return null
        val modFile = rootFile.findChild("go.mod") ?: return null
        val vgoFile = PsiManager.getInstance(project).findFile(modFile) as? VgoFile ?: return null
        val toolchainVersion = vgoFile.getToolchain()?.takeIf { it != "default" }?.removePrefix("go")
        return listOfNotNull(toolchainVersion, vgoFile.getGoVersion()).maxWithOrNull { x, y -> GoSdkUtil.compareVersions(x, y) }
    }

    /**
     * Precedence is ASDF_GOLANG_VERSION, then the nearest .tool-versions above the modules' common
     * root that has a golang line, then the one in the home directory. The first source found
     * decides, even when none of its versions matches an SDK.
     */
    private fun findSdkInAsdf(sdks: List<GoSdk>, vgoModules: Collection<VgoModule>): GoSdk? {
        // ASDF_GOLANG_VERSION environment variable
        EnvironmentUtil.getValue("ASDF_GOLANG_VERSION")?.let {
            return findAsdfSdkIfAvailable(sdks, listOf(it))
        }

        // Walk up modules roots
        val toolVersionsFileName = ".tool-versions"
        vgoModules.map { it.root }.getCommonAncestor()?.let {
            // Walks from the common ancestor up to the filesystem root, keeping only directories
            // that hold a .tool-versions file.
            val versionsFiles = generateSequence(it.toNioPath()) { path -> path.parent }
                .map { path -> path.resolve(toolVersionsFileName) }
                .filter { path -> path.isRegularFile() }
            for (toolVersions in versionsFiles) {
                findGoVersionsFromAsdfToolVersions(toolVersions)?.let { versions ->
                    return findAsdfSdkIfAvailable(sdks, versions)
                }
            }
        }

        // Check ~/.tool-versions
        val globalVersionsFile = Paths.get(SystemProperties.getUserHome(), toolVersionsFileName)
        if (globalVersionsFile.isRegularFile()) {
            val versions = findGoVersionsFromAsdfToolVersions(globalVersionsFile) ?: return null
            return findAsdfSdkIfAvailable(sdks, versions)
        }

        return null
    }

    private fun Collection<VirtualFile>.getCommonAncestor(): VirtualFile? {
        return VfsUtil.getCommonAncestor(this)
    }

    /**
     * Uses only the first "golang " line: "golang 1.22.1 1.21.0 # pinned" yields ["1.22.1",
     * "1.21.0", ""]. The empty entry left by the space before '#' is filtered out later.
     */
    private fun findGoVersionsFromAsdfToolVersions(toolVersions: Path): List<String>? {
        val prefix = "golang "
        val golangVersionsLine = toolVersions.bufferedReader().useLines {
            it.find { line -> line.startsWith(prefix) }
        } ?: return null
        return golangVersionsLine.removePrefix(prefix).substringBefore('#').split(' ')
    }

    /**
     * Keeps version order from the asdf entry, skips "", "system" and "latest", and prefers an SDK
     * installed under the asdf installs directory. Otherwise it falls back to the first match.
     */
    private fun findAsdfSdkIfAvailable(sdks: List<GoSdk>, versions: List<String>): GoSdk? {
        val allSuitableSdks = versions
            .filterNot { it in arrayOf("", "system", "latest") }
            .flatMap { version -> sdks.filter { it.version == version } }
        if (allSuitableSdks.isEmpty()) return null

        val asdfInstallsDir = GoSdkPathDiscoverer.findAsdfInstallsDir()
        if (asdfInstallsDir != null) {
            val asdfInstallsDirPath = asdfInstallsDir.toString()
            for (sdk in allSuitableSdks) {
                val sdkRoot = sdk.getSdkRoot() ?: continue
                if (VfsUtil.isAncestorOrSelf(asdfInstallsDirPath, sdkRoot)) return sdk
            }
        }
        return allSuitableSdks.firstOrNull()
    }

    private fun commandKey(moduleRootPath: String) = "vgo.toolchain.env.command.executor.key.$moduleRootPath"

    /**
     * Parses GOTOOLCHAIN into an optional "go"-prefixed version and whether upgrades are allowed.
     */
    data class GoToolchainEnvironmentVariable(val goToolchainVersion: String?, val allowsUpgrade: Boolean) {
        companion object {

            fun parse(project: Project): GoToolchainEnvironmentVariable? {
                val environmentVariable = getVariableFromEnvironment(project, VgoEnvironmentVariable.GOTOOLCHAIN.getName()) ?: return null
                // substringAfter returns the whole string when there is no '+', so "auto" alone
                // allows upgrades with a null version, while "local" or "go1.21.0" forbid them.
                val allowsUpgrade = environmentVariable.substringAfter('+') in arrayOf("auto", "path")
                // "go1.22.1+path" keeps "go1.22.1"; "local+auto" gives null because it lacks the
                // "go" prefix.
                val goToolchainVersion = environmentVariable.substringBefore('+').takeIf { it.startsWith("go") }
                return GoToolchainEnvironmentVariable(goToolchainVersion, allowsUpgrade)
            }
        }
    }

    companion object {
        private val LOG = Logger.getInstance(VgoToolchainService::class.java)
    }
}
