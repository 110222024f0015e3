// Stands in for the IntelliJ Platform API.
package com.intellij.workspaceModel.ide.impl.legacyBridge.module

import com.intellij.openapi.module.Module
import com.intellij.platform.workspace.jps.entities.ModuleEntity
import com.intellij.platform.workspace.storage.EntityStorage

fun ModuleEntity.findModule(snapshot: EntityStorage): Module? = module.takeIf { snapshot.entities(ModuleEntity::class.java).any { it === this } }
