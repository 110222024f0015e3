/*
 * Detects file watchers that run a Go formatter on Go files while the Go code style option to run
 * gofmt on reformat is on, and resolves the clash once when a project opens.
 * checkFormatterAndWatchersSettings compares the current conflict state with a flag kept on the
 * project. Only when the state turns into a conflict does it switch the option off and post a
 * sticky warning linking to the Actions on Save settings. Conflicts are found in a lazy sequence
 * of enabled Go-file watchers from project and application settings, keeping those that look like
 * go fmt or a writing gofmt, goimports or gofumpt call.
 */
package com.selradex.watchers

import com.selradex.GoEnvironmentUtil
import com.selradex.GoFileType
import com.selradex.GoNotifications
import com.selradex.formatter.settings.GoCodeStyleSettings
import com.selradex.i18n.GoBundle
import com.selradex.sdk.GoSdkUtil
import com.intellij.application.options.CodeStyle
import com.intellij.ide.actionsOnSave.ActionsOnSaveConfigurable
import com.intellij.notification.Notification
import com.intellij.notification.NotificationAction
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.components.service
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.KeyWithDefaultValue
import com.intellij.openapi.util.Pair
import com.intellij.plugins.watcher.model.ApplicationTasksOptions
import com.intellij.plugins.watcher.model.ProjectTasksOptions
import com.intellij.plugins.watcher.model.TaskOptions
import com.intellij.psi.codeStyle.CodeStyleSettingsManager
import kotlin.io.path.Path
import kotlin.io.path.exists
import kotlin.io.path.isExecutable

/**
 * Per-project flag holding the last seen conflict state; it reads false on a project where it was
 * never set.
 */
val FORMATTERS_CONFLICT_OCCURRED_KEY: KeyWithDefaultValue<Boolean> = KeyWithDefaultValue.create("go.file.watchers.deprecation.notification.shown", false)

internal fun checkFormatterAndWatchersSettings(project: Project) {
  val settings = CodeStyle.getSettings(project).getCustomSettings(GoCodeStyleSettings::class.java)
  if (!settings.RUN_GO_FMT_ON_REFORMAT) return
  // Only the first match is needed, and because the sequence is lazy the remaining watchers are
  // not checked.
  val conflictingWatcher = getConflictingFileWatchers(project).firstOrNull()
  val hasConflict = conflictingWatcher != null
  val hadConflict = FORMATTERS_CONFLICT_OCCURRED_KEY.get(project)
  // Acting only on a change of state keeps the warning from repeating: a first run with a conflict
  // stores true, turns the option off and notifies, and later runs return early at the option
  // check.
  if (hasConflict != hadConflict) {
    FORMATTERS_CONFLICT_OCCURRED_KEY.set(project, hasConflict)
    if (hasConflict) {
      disableGoFmtOnSaveActions(project)
      // The watcher is non-null here because hasConflict is true.
      showNotification(project, conflictingWatcher!!.name)
    }
  }
}

private fun showNotification(project: Project, conflictingWatcherName: String) {
  val notification = GoNotifications.getToolsIntegrationStickyGroup().createNotification(
    GoBundle.message("gofmt.conflict.notification.content.gofmt.on.format.disabled.because.of.file.watcher", conflictingWatcherName),
    NotificationType.WARNING)
  notification.addAction(object : NotificationAction(GoBundle.message("gofmt.conflict.notification.action.review.actions.on.save")) {
    override fun actionPerformed(e: AnActionEvent, notification: Notification) {
      service<ShowSettingsUtil>().showSettingsDialog(e.project, ActionsOnSaveConfigurable::class.java)
    }
  })
  notification.notify(project)
}

private fun disableGoFmtOnSaveActions(project: Project) {
  val goCodeStyleSettings = CodeStyle.getSettings(project).getCustomSettings(GoCodeStyleSettings::class.java)
  goCodeStyleSettings.RUN_GO_FMT_ON_REFORMAT = false
  // Notifying the manager lets code style listeners see the changed option.
  CodeStyleSettingsManager.getInstance(project).notifyCodeStyleSettingsChanged()
}

fun getConflictingFileWatchers(project: Project): Sequence<TaskOptions> {
  val projectFileWatcherOptions = ProjectTasksOptions.getInstance(project)
  // When no project-level watcher targets Go files, application-level watchers are not examined
  // either.
  if (!projectFileWatcherOptions.containWatcherWithFileType(GoFileType)) return emptySequence()

  val applicationFileWatcherOptions = ApplicationTasksOptions.getInstance()
  val projectTasks = projectFileWatcherOptions.tasks.asSequence()
  val appTasks = applicationFileWatcherOptions.tasks.asSequence()
  return (projectTasks + appTasks).filterEnabledOnGoFiles().filterKnownFormatters(project)
}

/**
 * Keeps pairs whose boolean is true, then those whose task targets the Go file type, and drops
 * pairs with no task.
 */
private fun Sequence<Pair<TaskOptions, Boolean>>.filterEnabledOnGoFiles(): Sequence<TaskOptions> =
  filter { it.second }
    .filter { it.first.fileType == GoFileType }.mapNotNull { it.first }

private fun Sequence<TaskOptions>.filterKnownFormatters(project: Project) =
  filter { isGoFmtWatcher(it) || isWritingWatcherWithName(it, project, "gofmt") ||
      isWritingWatcherWithName(it, project, "goimports") ||
      isWritingWatcherWithName(it, project, "gofumpt") }

private fun isGoFmtWatcher(watcher: TaskOptions) =
  (watcher.program == "\$GoExecPath\$" || watcher.program.endsWith("go")) &&
      watcher.arguments.startsWith("fmt")

private fun isWritingWatcherWithName(watcher: TaskOptions, project: Project, programName: String): Boolean {
  val adjustedProgramName = GoEnvironmentUtil.getBinaryFileNameForPath(programName)
  // Both checks are lazy, so the absolute-path check runs only when the GOPATH lookup yields
  // false, and neither runs before the return expression needs it.
  val isValidProgramInGopath by lazy {
    if (watcher.program == adjustedProgramName) {
      GoSdkUtil.findExecutableInGoPath(adjustedProgramName, project, null)?.isValid ?: false
    }
    else {
      false
    }
  }
  val isValidAbsolutePath by lazy {
    val path = Path(watcher.program)
    if (path.isAbsolute() && path.exists() && path.isExecutable()) {
      path.fileName.toString() == adjustedProgramName
    }
    else {
      false
    }
  }
  val hasWritingArgument = watcher.arguments.contains("-w")
  return (isValidProgramInGopath || isValidAbsolutePath) && hasWritingArgument
}

class GoFileWatchersDeprecationStartupActivity : com.intellij.openapi.startup.ProjectActivity {
  override suspend fun execute(project: Project) = checkFormatterAndWatchersSettings(project)
}
