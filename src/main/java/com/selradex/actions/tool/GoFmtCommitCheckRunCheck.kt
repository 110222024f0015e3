package com.selradex.actions.tool

import com.selradex.util.GoExecutor
import com.intellij.openapi.module.Module
import com.intellij.openapi.util.Ref
import com.intellij.openapi.vfs.VirtualFile

/**
 * Returns whatever runGoFmt returns. The ref changes only on a failed run, a later failure
 * overwrites an earlier one, and successes leave it untouched.
 */
internal fun runFmtCheck(goFmtFileAction: GoFmtFileAction,
                         dirFiles: List<VirtualFile>,
                         module: Module,
                         goFmtCommitCheck: GoFmtCheckinFactory.GoFmtCommitCheck,
                         executionResultRef: Ref<GoExecutor.ExecutionResult>): Boolean {
  return goFmtFileAction.runGoFmt(
    dirFiles,
    module,
    goFmtCommitCheck.project,
    "Go fmt",
    false,
    { result ->
      // only a failed run is remembered
      if (result.status != GoExecutor.ExecutionResult.Status.SUCCEEDED) {
        executionResultRef.set(result)
      }
    }
  )
}
