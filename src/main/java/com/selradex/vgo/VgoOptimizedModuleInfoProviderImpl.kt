/*
 * Collects module info for a set of Go module settings files, either through the superclass's path
 * or through a parallel coroutine path picked by a registry mode and an advanced setting. On the
 * parallel path one coroutine launched in cs runs under background progress. It merges the files,
 * handles each one concurrently by running its task and parsing the first build list, and gathers
 * the results in a shared concurrent queue. A CompletableDeferred carries the outcome back to
 * callers as a Promise, and a failure or cancellation of the launched job completes it
 * exceptionally.
 */
package com.selradex.vgo

import com.selradex.i18n.GoBundle
import com.selradex.util.runGoExecutorTask
import com.selradex.vgo.GoListOutputParser.BuildList
import com.intellij.codeInsight.CodeInsightBundle
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.module.Module
import com.intellij.openapi.options.advanced.AdvancedSettings
import com.intellij.openapi.progress.checkCanceled
import com.intellij.openapi.progress.impl.CoreProgressManager
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.wm.ex.ProgressIndicatorEx
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.platform.util.coroutines.forEachConcurrent
import com.intellij.platform.util.progress.reportProgress
import com.intellij.platform.util.progress.withProgressText
import com.intellij.util.SmartList
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.future.asCompletableFuture
import kotlinx.coroutines.launch
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.asPromise

class VgoOptimizedModuleInfoProviderImpl(val cs: CoroutineScope) : VgoModuleInfoProviderImpl() {

  override fun getInfos(goModuleSettingsFiles: Collection<VirtualFile>, module: Module, progressIndicator: ProgressIndicatorEx?): Promise<Collection<VgoRootToModule>> {
    // A forced Parallel or Sequential registry mode wins; Default runs in parallel only when the
    // advanced setting is on and headless mode is not synchronous.
    val executeInParallel = when (getForcedExecutionMode()) {
      ExecutionMode.Default -> !isHeadlessMode() && AdvancedSettings.getBoolean("go.modules.go.list.in.parallel")
      ExecutionMode.Parallel -> true
      ExecutionMode.Sequential -> false
    }

    if (executeInParallel) {
      val infos = getInfosImpl(goModuleSettingsFiles, module, progressIndicator)
      return infos.asCompletableFuture().asPromise()
    }
    else {
      return super.getInfos(goModuleSettingsFiles, module, progressIndicator)
    }
  }

  private fun getInfosImpl(
    goModuleSettingsFiles: Collection<VirtualFile>,
    module: Module,
    progressIndicator: ProgressIndicatorEx?,
  ): Deferred<Collection<VgoRootToModule>> {
    LOG.debug("go list: $goModuleSettingsFiles")
    // The result is completed normally once every item finishes; otherwise invokeOnCompletion
    // fails it, so the returned promise still settles.
    val result = CompletableDeferred<Collection<VgoRootToModule>>()

    cs.launch {
      val project = module.project
      withBackgroundProgress(
        project,
        GoBundle.message("go.modules.background.task.updating.dependencies.title"),
        true
      ) {
          val goModuleSettingsFilesMerged = getModuleSettingsMerged(module, goModuleSettingsFiles)
          // The total counts merged files, including ones skipped below: with three files and one
          // invalid root, titles read 1 of 3 and 2 of 3.
          val progressBarSize = goModuleSettingsFilesMerged.size
          withProgressText(GoBundle.message("go.modules.background.task.updating.dependencies.text", progressBarSize)) {
              // Atomic because items run concurrently, so each title number follows start order,
              // not list order.
              val processedModules = AtomicInteger(0)
            // The queue is concurrent because items add to it from concurrent coroutines.
            val modules = ConcurrentLinkedQueue<VgoRootToModule>()
            reportProgress(progressBarSize) { progressReporter ->
              goModuleSettingsFilesMerged.forEachConcurrent { goModuleSettingsFile ->
                checkCanceled()
                val moduleRoot = goModuleSettingsFile.parent
                // A file with no parent, or with an invalid parent, adds no entry and takes no
                // title number.
                if (moduleRoot == null || !moduleRoot.isValid){
                  LOG.debug("Skipped invalid module root ${moduleRoot?.path ?: goModuleSettingsFile.path}")
                  return@forEachConcurrent
                }
                val progressTitle = makeModulesProgressTitle(
                  moduleRoot = moduleRoot,
                  current = processedModules.incrementAndGet(),
                  total = progressBarSize
                )

                progressReporter.itemStep(progressTitle){
                  // The task fills this container, and only its first build list is used below.
                  val buildListContainer = SmartList<BuildList>()

                  val task = createTask(module, null, buildListContainer, moduleRoot, goModuleSettingsFile)
                  // Without a task, the root is still recorded, paired with a null module.
                  if (task == null) {
                    modules.add(VgoRootToModule(moduleRoot, null))
                    return@itemStep
                  }

                  // The container is read only after this call returns.
                  runGoExecutorTask(task, progressIndicator)

                  buildListContainer.firstOrNull()?.also { buildList ->
                    calculateVgoModules(modules, moduleRoot, goModuleSettingsFile, buildList)
                  }
                }
              }
            }

            // This is reached only after reportProgress returns, so every item has finished adding
            // to the queue.
            result.complete(modules)
            LOG.debug("go list result: $modules")
          }

      }
    }.invokeOnCompletion { it?.let(result::completeExceptionally) }

    return result
  }

  /**
   * Headless mode counts only when the progress manager does not keep tasks asynchronous there.
   */
  private fun isHeadlessMode(): Boolean {
    return ApplicationManager.getApplication().isHeadlessEnvironment
           && !CoreProgressManager.shouldKeepTasksAsynchronousInHeadlessMode()
  }

  @NlsSafe
  internal fun makeModulesProgressTitle(moduleRoot: VirtualFile, current: Int, total: Int): String {
    return buildString {
      append("go list -m -json all")

      append(" (${CodeInsightBundle.message("n.of.m", current, total)})")

      append(" (${moduleRoot.name})")
    }
  }

  companion object {
    private val LOG = Logger.getInstance(VgoOptimizedModuleInfoProviderImpl::class.java)


    /**
     * The call fails with error when the registry key has no selected option, and valueOf throws
     * when the option text is not an exact enum name.
     */
    fun getForcedExecutionMode(): ExecutionMode {
      val registry = Registry.get("go.modules.force.go.list.execution.mode")
      val option = registry.selectedOption ?: error("There is no \"go.modules.force.go.list.execution.mode\" in registry")
      return ExecutionMode.valueOf(option)
    }

    /**
     * Default defers to the advanced setting and headless check, while the other two override
     * them.
     */
    enum class ExecutionMode {
      Default,
      Parallel,
      Sequential,
    }
  }
}
