// Platform API stand-in.
package com.intellij.openapi.vcs.checkin

import com.intellij.openapi.extensions.*
import com.intellij.openapi.project.*
import com.intellij.openapi.vfs.*

class CheckinProjectPanel(val project: Project)

class CommitContext

open class CheckinHandler

abstract class CheckinHandlerFactory {
  abstract fun createHandler(panel: CheckinProjectPanel, commitContext: CommitContext): CheckinHandler

  companion object {
    val EP_NAME = ExtensionPointName<CheckinHandlerFactory>("com.intellij.checkinHandlerFactory")
  }
}

class CommitInfo(val committedVirtualFiles: List<VirtualFile>)

class CommitProblem(val text: String)

interface CommitCheck {
  suspend fun runCheck(commitInfo: CommitInfo): CommitProblem?
}
