/*
 * Rebuilds this plugin's workspace-model entities from the Vgo module registry and, in the other
 * direction, restores that registry from entities already stored. update walks every IDE module
 * entity in the current snapshot and asks VgoModulesRegistry for its modules. It turns standalone
 * modules, workspace modules, their dependencies and replacements, and a module cache directory
 * into entities in a fresh MutableEntityStorage. It then swaps everything tagged with entitySource
 * into the project model, retrying a non-blocking replacement three times before a blocking update
 * on the EDT. restoreModulesRegistry reads the snapshot back into registry objects, grouped by
 * root, for each IDE module.
 */
package com.selradex.vgo.project.workspaceModel

import com.selradex.vgo.VgoUtil
import com.selradex.vgo.project.VgoDependency
import com.selradex.vgo.project.VgoDependencyImpl
import com.selradex.vgo.project.VgoLibraryRootsProvider
import com.selradex.vgo.project.VgoModulesRegistry
import com.selradex.vgo.project.VgoStandaloneModule
import com.selradex.vgo.project.VgoWorkspace
import com.selradex.vgo.project.VgoWorkspaceModule
import com.selradex.vgo.project.workspaceModel.entities.VgoDependencyEntity
import com.selradex.vgo.project.workspaceModel.entities.VgoModuleCacheDirectoryEntity
import com.selradex.vgo.project.workspaceModel.entities.VgoStandaloneModuleEntity
import com.selradex.vgo.project.workspaceModel.entities.VgoWorkspaceEntity
import com.selradex.vgo.project.workspaceModel.entities.modifyVgoWorkspaceEntity
import com.selradex.vgo.project.workspaceModel.entities.VgoWorkspaceModuleEntity
import com.intellij.internal.performanceTests.ProjectInitializationDiagnosticService
import com.intellij.openapi.application.runInEdt
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.application.WriteAction
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.backend.workspace.StorageReplacement
import com.intellij.platform.backend.workspace.toVirtualFileUrl
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.intellij.platform.backend.workspace.workspaceModel
import com.intellij.platform.backend.workspace.impl.WorkspaceModelInternal
import com.intellij.platform.workspace.jps.entities.ModuleEntity
import com.intellij.platform.workspace.jps.entities.ModuleId
import com.intellij.platform.workspace.storage.EntityStorage
import com.intellij.platform.workspace.storage.MutableEntityStorage
import com.intellij.util.TimeoutUtil
import com.intellij.workspaceModel.ide.impl.legacyBridge.module.findModule

class VgoWorkspaceModelUpdater(val project: Project) {
    private val urlManager = WorkspaceModel.getInstance(project).virtualFileUrlManager
    /**
     * Every entity created here is tagged with this source, and replaceBySource matches on it, so
     * only entities with this source are replaced or removed.
     */
    private val entitySource = GoLandEntitySource
    /**
     * Read once when the updater is constructed, and used by hasRootInsideProject to decide which
     * dependencies count as internal.
     */
    private val contentRoots = ProjectRootManager.getInstance(project).contentRoots

    fun update() {
        // The finally block marks the tracker finished even when doUpdate throws.
        val tracker = ProjectInitializationDiagnosticService.registerTracker(project, "VgoWorkspaceModelUpdater.update")
        try {
            doUpdate()
        }
        finally {
            tracker.activityFinished()
        }
    }

    private fun doUpdate() {
        // Starts empty and must end up holding the complete set of entities for entitySource,
        // because any existing entity with that source that is absent here is dropped by the
        // replacement.
        val builder = MutableEntityStorage.create()
        val currentStorage = WorkspaceModel.getInstance(project).currentSnapshot
        // Keyed by the go.work URL, so a workspace shared by several IDE modules is added once,
        // owned by the first module that reaches it.
        val workspaces = mutableMapOf<String, VgoWorkspaceEntity>()

        for (moduleEntity in currentStorage.entities(ModuleEntity::class.java)) {
            // Module entities with no loaded Module are skipped, together with their cache
            // directory.
            val module = moduleEntity.findModule(currentStorage) ?: continue

            for (vgoModule in VgoModulesRegistry.getInstance(project).getModules(module)) {
                val moduleId = moduleEntity.symbolicId

                when (vgoModule) {
                    is VgoStandaloneModule -> addStandaloneModule(builder, vgoModule, moduleId)
                    is VgoWorkspaceModule -> addWorkspaceModule(builder, vgoModule, workspaces, moduleId)

                }
            }

            // A cache directory entity is added only when a dependencies root exists for the
            // module.
            val modDir = module.getDependenciesRoot()?.let { VgoModuleCacheDirectoryEntity.create(it.toVirtualFileUrl(urlManager), entitySource) }
            if(modDir != null){
                builder.addEntity(modDir)
            }
        }

        updateWorkspaceModel(builder)
    }

    private fun addStandaloneModule(storage: MutableEntityStorage, vgoModule: VgoStandaloneModule, moduleId: ModuleId) {
        val moduleEntity = vgoModule.toWorkspaceEntity(moduleId)
        storage.addEntity(moduleEntity)

        for (dep in vgoModule.dependencies) {
            storage.addDependency(dep) {
                module = moduleEntity
                // With a vendor directory, every dependency of the module is marked internal,
                // overriding what addDependency derived from roots.
                if (vgoModule.hasVendor(project)) {
                    internal = true
                }
            }
        }
    }

    private fun addWorkspaceModule(storage: MutableEntityStorage,
                                   vgoModule: VgoWorkspaceModule,
                                   workspaces: MutableMap<String, VgoWorkspaceEntity>,
                                   moduleId: ModuleId) {
        val vgoWorkspace = vgoModule.workspace
        // getOrPut runs addWorkspace only on the first sight of this go.work URL; later modules
        // reuse the stored entity.
        val workspaceEntity = workspaces.getOrPut(vgoWorkspace.goWork.url) {
            storage.addWorkspace(vgoWorkspace, moduleId)
        }
        storage.modifyVgoWorkspaceEntity(workspaceEntity) {
            val moduleEntity = VgoWorkspaceModuleEntity.create(
                vgoModule.importPath,
                urlManager.getOrCreateFromUrl(vgoModule.root.url),
                entitySource
            ) {
                // Links the new module entity to the workspace builder being modified, and it is
                // added to storage inside the same modification.
                workspace = this@modifyVgoWorkspaceEntity
                if (vgoModule.goVersion != null) {
                    goVersion = vgoModule.goVersion
                }
            }
            storage.addEntity(moduleEntity)
        }
    }

    private fun MutableEntityStorage.addWorkspace(vgoWorkspace: VgoWorkspace, moduleId: ModuleId): VgoWorkspaceEntity {
        val workspaceEntity = VgoWorkspaceEntity.create(
            moduleId,
            urlManager.getOrCreateFromUrl(vgoWorkspace.goWork.url),
            entitySource
        )

        val addedEntity = addEntity(workspaceEntity)
        // A set makes the membership test for each dependency cheap.
        val mainModules = vgoWorkspace.mainModules.toSet()
        vgoWorkspace.dependencies.forEach { dep ->
            addDependency(dep) {
                workspace = workspaceEntity
                // Only main modules get mainModule set and internal computed from their own root;
                // other dependencies keep the flags produced by toWorkspaceEntity.
                if (dep in mainModules) {
                    mainModule = true
                    internal = VgoLibraryRootsProvider.hasRootInsideProject(dep, contentRoots)
                }
            }
        }

        return addedEntity
    }

    private fun MutableEntityStorage.addDependency(dep: VgoDependency, init: VgoDependencyEntity.Builder.() -> Unit) {
        // Throws IllegalArgumentException for any other VgoDependency implementation, since
        // replace and fillOutEntityBuilder exist only on VgoDependencyImpl.
        require(dep is VgoDependencyImpl)

        val replaceDependency = dep.replace
        val replaceEntity = replaceDependency?.let {
            it.toWorkspaceEntity {
                // The replacement receives the same init as the original, so it gets the same
                // owner and main-module flag, and then internal is recomputed from the
                // replacement's own root.
                init()
                internal = VgoLibraryRootsProvider.hasRootInsideProject(replaceDependency, contentRoots)
            }
        }

        if (replaceEntity != null) {
            addEntity(replaceEntity)
        }

        val depEntity = dep.toWorkspaceEntity {
            init()
            // The original points at its replacement and copies its internal flag. For example, if
            // init set internal true but the replacement's root lies outside the content roots,
            // the original ends up with internal false.
            if (replaceEntity != null) {
                replacement = replaceEntity
                internal = replaceEntity.internal
            }
        }
        addEntity(depEntity)
    }

    private fun VgoStandaloneModule.toWorkspaceEntity(moduleId: ModuleId): VgoStandaloneModuleEntity.Builder {
        return VgoStandaloneModuleEntity.create(
            moduleId,
            importPath,
            urlManager.getOrCreateFromUrl(root.url),
            entitySource
        ) {
            if (this@toWorkspaceEntity.goVersion != null) {
                goVersion = this@toWorkspaceEntity.goVersion
            }
        }
    }

    private fun VgoDependencyImpl.toWorkspaceEntity(init: VgoDependencyEntity.Builder.() -> Unit): VgoDependencyEntity.Builder {
        // Both flags start false. fillOutEntityBuilder runs before init, so the caller's settings
        // win over filled-in values.
        return VgoDependencyEntity.create(importPath, false, false, entitySource) {
            this@toWorkspaceEntity.fillOutEntityBuilder(this, urlManager)
            init()
        }
    }

    fun restoreModulesRegistry() {
        // Only the elapsed time is kept and logged at debug level.
        val time = TimeoutUtil.measureExecutionTime<RuntimeException> { doRestoreModulesRegistry() }
        LOG.debug("VgoWorkspaceModelUpdater.doRestoreModulesRegistry time: ", time)
    }

    private fun doRestoreModulesRegistry() {
        val entityStorage = WorkspaceModel.getInstance(project).currentSnapshot
        val modules = entityStorage.convertAllEntitiesToRegistryObjects()
        val modulesRegistry = VgoModulesRegistry.getInstance(project)
        // Entries whose module id no longer resolves, or whose entity has no loaded Module, are
        // skipped.
        for ((moduleId, vgoModules) in modules.entrySet()) {
            val entity = entityStorage.resolve(moduleId) ?: continue
            val module = entity.findModule(entityStorage) ?: continue
            // Null entries are dropped; if two modules share a root, associateBy keeps the last
            // one.
            val rootToModules = vgoModules.filterNotNull().associateBy { it.root }
            modulesRegistry.restoreModules(module, rootToModules)
        }
    }

    private fun updateWorkspaceModel(builder: EntityStorage) {
        val retryCount = 3
        // Non-blocking replacement is retried a few times before falling back to a blocking update
        repeat(retryCount) {
            val replacement = produceWorkspaceModelReplacement(builder) ?: return
            val replacementDone = WriteAction.computeAndWait<Boolean, Throwable> {
                (project.workspaceModel as WorkspaceModelInternal).replaceProjectModel(replacement)
            }
            // replaceProjectModel returns false when the replacement could not be applied, and the
            // loop tries again with a new snapshot.
            if (replacementDone) {
                return
            }
            LOG.warn("Failed to apply workspace model changes, attempt #${it + 1}")
        }

        LOG.warn("Falling back to blocking update")
        // runInEdt may defer the block when called off the EDT, so this update can run after the
        // method returns. That is why disposal is checked inside the write action.
        runInEdt {
            runWriteAction {
                if(project.isDisposed) {
                    return@runWriteAction
                }
                project.workspaceModel.updateProjectModel("VGO model update") { current ->
                    current.replaceBySource({ it == entitySource }, builder)
                }
            }
        }
    }

    private fun produceWorkspaceModelReplacement(builder: EntityStorage): StorageReplacement? {
        val workspaceModel = project.workspaceModel as WorkspaceModelInternal
        val builderSnapshot = workspaceModel.getBuilderSnapshot()

        val mutableEntityStorage = builderSnapshot.builder
        // Entities in the snapshot whose source equals entitySource are replaced by the builder's
        // contents; entities from other sources stay untouched.
        mutableEntityStorage.replaceBySource({ it == entitySource }, builder)

        // Returning null when nothing differs lets the caller skip the write action entirely.
        if (!builderSnapshot.areEntitiesChanged()) {
            return null
        }

        return builderSnapshot.getStorageReplacement()
    }

    private fun Module.getDependenciesRoot() : VirtualFile? {
        return VgoUtil.getDependenciesRoot(project, this)
    }

    companion object {
        private val LOG = logger<VgoWorkspaceModelUpdater>()
    }
}
