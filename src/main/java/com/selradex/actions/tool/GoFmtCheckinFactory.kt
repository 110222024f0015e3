/*
 * Adds a commit check that runs go fmt over committed Go sources. runCheck groups the committed
 * .go files by parent directory and hands each group to runFmtCheck, together with the module
 * GoUtil finds for the group's first file and one Ref shared by all groups. Groups with no module
 * are skipped. If the Ref holds an execution result after all groups, the commit gets a single
 * failure problem.
 */
package com.selradex.actions.tool

import com.selradex.i18n.*
import com.selradex.util.*
import com.intellij.openapi.module.*
import com.intellij.openapi.project.*
import com.intellij.openapi.util.*
import com.intellij.openapi.vcs.checkin.*
import com.intellij.openapi.vfs.*

class GoFmtCheckinFactory : CheckinHandlerFactory() {
  override fun createHandler(panel: CheckinProjectPanel, commitContext: CommitContext): CheckinHandler = GoFmtCommitCheck(panel.project)

  class GoFmtCommitCheck(val project: Project) : CheckinHandler(), CommitCheck {
    override suspend fun runCheck(commitInfo: CommitInfo): CommitProblem? {
      val failed = Ref<GoExecutor.ExecutionResult>()
      commitInfo.committedVirtualFiles.filter { it.extension == "go" }.groupBy { it.parent }.values.forEach { files ->
        runFmtCheck(GoFmtFileAction(), files, GoUtil.module(project, files[0]) ?: return@forEach, this, failed)
      }
      return failed.get()?.let { CommitProblem(GoBundle.message("go.fmt.commit.check.failed")) }
    }
  }
}

class GoFmtFileAction {
  fun runGoFmt(files: List<VirtualFile>, module: Module, project: Project, title: String, modal: Boolean, callback: (GoExecutor.ExecutionResult) -> Unit): Boolean {
    // All file paths go into one "go fmt" call after the "fmt" argument; the progress title names
    // only the first file's directory, which fits the per-directory groups of the commit check.
    // The method returns true in every case.
    GoExecutor.`in`(project, module).withParameters("fmt", *files.map { it.path }.toTypedArray()).executeWithProgress(modal, true, null, "$title ${files[0].parent}", callback)
    return true
  }
}
