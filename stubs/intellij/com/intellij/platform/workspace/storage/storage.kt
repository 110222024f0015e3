// Platform API stand-in.
package com.intellij.platform.workspace.storage

interface EntitySource

interface WorkspaceEntity {
  val entitySource: EntitySource

  interface Builder<T : WorkspaceEntity> : WorkspaceEntity
}

interface SymbolicEntityId<E : WorkspaceEntity>

interface WorkspaceEntityWithSymbolicId : WorkspaceEntity {
  val symbolicId: SymbolicEntityId<*>
}

open class EntityStorage(internal val all: List<WorkspaceEntity>) {
  fun <E : WorkspaceEntity> entities(entityClass: Class<E>) = all.asSequence().filterIsInstance(entityClass)

  @Suppress("UNCHECKED_CAST")
  fun <E : WorkspaceEntity> resolve(id: SymbolicEntityId<E>) = all.firstOrNull { (it as? WorkspaceEntityWithSymbolicId)?.symbolicId == id } as E?
}

class MutableEntityStorage private constructor(private val list: MutableList<WorkspaceEntity>) : EntityStorage(list) {
  /**
   * The builder object itself is stored and returned as T, whereas the platform builds a separate
   * entity from the builder.
   */
  @Suppress("UNCHECKED_CAST")
  fun <T : WorkspaceEntity> addEntity(entity: WorkspaceEntity.Builder<T>): T = entity.also { list += it } as T

  fun removeEntity(entity: WorkspaceEntity) = list.remove(entity)

  fun replaceBySource(sourceFilter: (EntitySource) -> Boolean, replaceWith: EntityStorage) {
    list.removeAll { sourceFilter(it.entitySource) }
    list += replaceWith.all.filter { sourceFilter(it.entitySource) }
  }

  companion object {
    fun create() = from(EntityStorage(emptyList()))

    fun from(storage: EntityStorage) = MutableEntityStorage(storage.all.toMutableList())
  }
}

sealed class EntityChange<T : WorkspaceEntity> {
  class Added<T : WorkspaceEntity>(val newEntity: T) : EntityChange<T>()
  class Removed<T : WorkspaceEntity>(val oldEntity: T) : EntityChange<T>()
  class Replaced<T : WorkspaceEntity>(val oldEntity: T, val newEntity: T) : EntityChange<T>()
}

class VersionedStorageChange(val storageBefore: EntityStorage, val storageAfter: EntityStorage) {
  fun <T : WorkspaceEntity> getChanges(entityClass: Class<T>): List<EntityChange<T>> {
    fun byId(storage: EntityStorage) = storage.entities(entityClass).associateBy { (it as? WorkspaceEntityWithSymbolicId)?.symbolicId ?: it }
    val before = byId(storageBefore)
    val after = byId(storageAfter)
    return before.filterKeys { it !in after }.map { EntityChange.Removed(it.value) } +
      after.mapNotNull { (id, new) -> before[id]?.let { old -> if (old == new) null else EntityChange.Replaced(old, new) } ?: EntityChange.Added(new) }
  }
}
