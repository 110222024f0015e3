// Platform API stand-in.
package com.intellij.psi.util

import com.intellij.openapi.components.*
import com.intellij.openapi.project.*
import com.intellij.openapi.util.*
import com.intellij.psi.*

interface PsiModificationTracker : ModificationTracker {
  companion object {
    val MODIFICATION_COUNT = Key<Any>("MODIFICATION_COUNT")

    fun getInstance(project: Project): PsiModificationTracker = PsiManager.getInstance(project).modificationTracker
  }
}

fun interface CachedValueProvider<T> {
  fun compute(): Result<T>?

  class Result<T>(val value: T, vararg dependencyItems: Any) {
    // Only ModificationTracker dependencies count, so MODIFICATION_COUNT or PSI elements passed as
    // dependencies never make a result stale, unlike the platform, where they track PSI changes.
    private val trackers = dependencyItems.filterIsInstance<ModificationTracker>()
    private val counts = trackers.map { it.modificationCount }
    val isUpToDate get() = trackers.map { it.modificationCount } == counts

    companion object {
      fun <T> create(value: T, vararg dependencies: Any) = Result(value, *dependencies)
    }
  }
}

class CachedValue<T>(private val provider: CachedValueProvider<T>) {
  private var result: CachedValueProvider.Result<T>? = null
  val value: T get() = (result?.takeIf { it.isUpToDate } ?: provider.compute()!!.also { result = it }).value
}

@Service(Service.Level.PROJECT)
class CachedValuesManager {
  private val keys = java.util.concurrent.ConcurrentHashMap<Class<*>, Key<CachedValue<*>>>()

  fun <T> createCachedValue(provider: CachedValueProvider<T>) = CachedValue(provider)

  fun <T> getCachedValue(holder: UserDataHolder, key: Key<CachedValue<T>>, provider: CachedValueProvider<T>, trackValue: Boolean): T =
    (key.get(holder) ?: CachedValue(provider).also { key[holder] = it }).value

  @Suppress("UNCHECKED_CAST")
  fun <T> getCachedValue(holder: UserDataHolder, provider: CachedValueProvider<T>): T =
    getCachedValue(holder, keys.getOrPut(provider.javaClass) { Key(provider.javaClass.name) } as Key<CachedValue<T>>, provider, false)

  companion object {
    fun getManager(project: Project): CachedValuesManager = project.service()

    fun <T> getCachedValue(element: PsiElement, provider: CachedValueProvider<T>): T = getManager(element.project).getCachedValue(element, provider)
  }
}

object PsiTreeUtil {
  fun getNonStrictParentOfType(element: PsiElement?, vararg classes: Class<out PsiElement>): PsiElement? =
    generateSequence(element) { it.parent }.firstOrNull { e -> classes.any { it.isInstance(e) } }

  fun <T : PsiElement> getParentOfType(element: PsiElement?, cls: Class<T>, strict: Boolean = true): T? =
    cls.cast(getNonStrictParentOfType(if (strict) element?.parent else element, cls))

  fun <T : PsiElement> findChildrenOfType(element: PsiElement?, cls: Class<T>): List<T> =
    element?.children.orEmpty().flatMap { listOfNotNull(cls.takeIf { c -> c.isInstance(it) }?.cast(it)) + findChildrenOfType(it, cls) }
}

inline fun <reified T : PsiElement> PsiElement.parentOfType(withSelf: Boolean = false): T? = PsiTreeUtil.getParentOfType(this, T::class.java, !withSelf)
