/*
 * Builds module information for Go module roots by running go list -m -json all and turning its
 * output into module objects. getInfos first drops go.mod files that a go.work in the list already
 * uses. For each remaining file it creates an executor task, runs it synchronously, and turns the
 * first parsed build list into a standalone module or a set of workspace modules. When no valid
 * SDK exists, the root is recorded with a null module.
 */
package com.selradex.vgo

import com.selradex.sdk.*
import com.selradex.util.*
import com.selradex.vgo.GoListOutputParser.BuildList
import com.selradex.vgo.mod.psi.*
import com.selradex.vgo.project.*
import com.google.gson.*
import com.intellij.execution.*
import com.intellij.openapi.module.*
import com.intellij.openapi.vfs.*
import com.intellij.openapi.wm.ex.*
import com.intellij.psi.*
import com.intellij.util.*
import org.jetbrains.concurrency.*

data class VgoRootToModule(val root: VirtualFile, val module: VgoModule?)

object GoListOutputParser {
  // Field names match the JSON keys of go list output, so Gson fills them by name; Replace nests
  // another module.
  class Module(val Path: String, val Version: String?, val Main: Boolean, val Dir: String?, val GoVersion: String?, val Replace: Module?)

  class BuildList(val modules: List<Module>)

  // go list prints concatenated JSON objects rather than an array, so a stream parser reads them
  // one after another.
  fun parse(output: String) = BuildList(JsonStreamParser(output).asSequence().map { Gson().fromJson(it, Module::class.java) }.toList())
}

open class VgoModuleInfoProviderImpl {
  open fun getInfos(goModuleSettingsFiles: Collection<VirtualFile>, module: Module, progressIndicator: ProgressIndicatorEx?): Promise<Collection<VgoRootToModule>> {
    val modules = ArrayList<VgoRootToModule>()
    for (file in getModuleSettingsMerged(module, goModuleSettingsFiles)) {
      val root = file.parent ?: continue
      // Filled by the task's callback only on success, so an empty list means the run failed, was
      // canceled, or was skipped.
      val buildLists = SmartList<BuildList>()
      val task = createTask(module, null, buildLists, root, file)
      // A null task means no valid SDK. Otherwise the task runs synchronously, so buildLists is
      // filled before the next line reads it. If another run holds the same key, the task returns
      // at once and the root gets no entry.
      if (task == null) modules += VgoRootToModule(root, null) else runGoExecutorTask(task, progressIndicator)
      buildLists.firstOrNull()?.let { calculateVgoModules(modules, root, file, it) }
    }
    // All work is already done, so the promise is resolved at once.
    return resolvedPromise(modules)
  }

  fun getModuleSettingsMerged(module: Module, files: Collection<VirtualFile>): List<VirtualFile> {
    // Collects the directories named by the use paths of each go.work file, resolved against that
    // go.work file's own directory.
    val used = files.filter { it.name == "go.work" }.flatMap { work ->
      (PsiManager.getInstance(module.project).findFile(work) as? VgoFile)?.getUsePaths().orEmpty().mapNotNull { work.parent?.findFileByRelativePath(it) }
    }
    // A go.mod in such a directory is dropped, because the workspace run covers it; go.work files
    // and other go.mod files stay. For a go.work with use ./a, a/go.mod is removed.
    return files.filterNot { it.name == "go.mod" && it.parent in used }
  }

  fun createTask(module: Module, sdk: GoSdk?, buildListContainer: MutableList<BuildList>, moduleRoot: VirtualFile, goModuleSettingsFile: VirtualFile): GoExecutorTask? {
    // An explicit sdk overrides the project's SDK, and an invalid SDK yields no task.
    if ((sdk ?: GoSdkService.getInstance(module.project).getSdk(module)).isValid.not()) return null
    val output = OutputListener()
    val executor = GoExecutor.`in`(module.project, module).let { if (sdk == null) it else it.withSdk(sdk) }
      .withParameters("list", "-m", "-json", "all").withWorkDirectory(moduleRoot.path).withProcessListener(output)
    // The key is the settings file path, so a second run for the same file while one is active is
    // skipped.
    return GoExecutorTask(executor, "go list ${goModuleSettingsFile.path}") {
      // Only SUCCEEDED runs are parsed, using the stdout text collected by the listener.
      if (it.status == GoExecutor.ExecutionResult.Status.SUCCEEDED) buildListContainer += GoListOutputParser.parse(output.output.stdout)
    }
  }

  fun calculateVgoModules(modules: MutableCollection<VgoRootToModule>, moduleRoot: VirtualFile, file: VirtualFile, buildList: BuildList) {
    fun dir(path: String?) = path?.let { LocalFileSystem.getInstance().findFileByPath(it) }
    // Converts replacements recursively. A Dir not found on disk becomes a null directory.
    fun GoListOutputParser.Module.toDependency(): VgoDependencyImpl = VgoDependencyImpl(Path, Version, dir(Dir), Replace?.toDependency())
    val main = buildList.modules.filter { it.Main }
    // For a go.mod, only the first main module is used. It is mapped to the module root, with
    // every non-main module as a dependency.
    if (file.name == "go.work") {
      // The workspace holds the main modules and every module of the build list, main ones
      // included. Each main module whose directory exists is registered under that directory, and
      // all of them share the workspace.
      val workspace = VgoWorkspace(file, main.map { it.toDependency() }, buildList.modules.map { it.toDependency() })
      for (m in main) dir(m.Dir)?.let { modules += VgoRootToModule(it, VgoWorkspaceModule(m.Path, it, m.GoVersion, workspace)) }
    }
    else main.firstOrNull()?.let { m ->
      modules += VgoRootToModule(moduleRoot, VgoStandaloneModule(m.Path, moduleRoot, m.GoVersion, buildList.modules.filterNot { it.Main }.map { it.toDependency() }))
    }
  }
}
