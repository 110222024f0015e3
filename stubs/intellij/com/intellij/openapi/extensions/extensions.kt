// Platform API stand-in.
package com.intellij.openapi.extensions

import com.intellij.openapi.application.*
import com.intellij.openapi.components.*
import com.intellij.openapi.project.*

open class ExtensionPointName<T : Any>(val name: String) {
  private val registered = java.util.concurrent.CopyOnWriteArrayList<T>()

  fun registerExtension(extension: T) = registered.add(extension)

  @Suppress("UNCHECKED_CAST")
  fun extensions(area: ComponentManagerImpl): List<T> = ExtensionBean.of(name).map { area.extension(it) as T } + registered

  val extensionList: List<T> get() = extensions(ApplicationManager.getApplication())
}

class ProjectExtensionPointName<T : Any>(val name: String) {
  @Suppress("UNCHECKED_CAST")
  fun getExtensions(project: Project): List<T> = ExtensionBean.of(name).map { project.extension(it) as T }

  fun <V : T> findExtensionOrFail(cls: Class<V>, project: Project): V =
    getExtensions(project).firstNotNullOfOrNull { cls.takeIf { c -> c.isInstance(it) }?.cast(it) } ?: error("$cls is not registered on $name")
}
