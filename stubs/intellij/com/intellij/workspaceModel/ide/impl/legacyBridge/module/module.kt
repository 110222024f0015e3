// Platform API stand-in.
package com.intellij.workspaceModel.ide.impl.legacyBridge.module

import com.intellij.openapi.module.*
import com.intellij.platform.workspace.jps.entities.*
import com.intellij.platform.workspace.storage.*

fun ModuleEntity.findModule(snapshot: EntityStorage): Module? = module.takeIf { snapshot.entities(ModuleEntity::class.java).any { it === this } }
