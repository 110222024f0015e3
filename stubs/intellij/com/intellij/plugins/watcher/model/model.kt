// File Watchers plug-in stand-in.
package com.intellij.plugins.watcher.model

import com.intellij.openapi.fileTypes.*
import com.intellij.openapi.project.*
import kotlin.io.path.*

class TaskOptions(val name: String, val fileType: FileType?, val program: String, val arguments: String)

class TasksOptions(val tasks: List<Pair<TaskOptions, Boolean>>) {
  fun containWatcherWithFileType(fileType: FileType) = tasks.any { it.first.fileType == fileType }
}

object ProjectTasksOptions {
  fun getInstance(project: Project) = TasksOptions(Path(project.basePath, ".idea", "watchers").takeIf { it.exists() }?.readLines().orEmpty().filter(String::isNotBlank)
    .map { it.split('\t') }.map { TaskOptions(it[1], FileTypeManager.getInstance().findFileTypeByName(it[2]), it[3], it[4]) to it[0].toBoolean() })
}

object ApplicationTasksOptions {
  /**
   * Always empty here, while the platform's application-level options hold watchers configured for
   * all projects.
   */
  fun getInstance() = TasksOptions(emptyList())
}
