// Stands in for the IntelliJ Platform API.
package com.intellij.psi.util

import com.intellij.openapi.components.*
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.*
import com.intellij.psi.*
import java.util.concurrent.ConcurrentHashMap

interface PsiModificationTracker : ModificationTracker {
  companion object {
    val MODIFICATION_COUNT = Key<Any>("MODIFICATION_COUNT")

    fun getInstance(project: Project): PsiModificationTracker = PsiManager.getInstance(project).modificationTracker
  }
}

fun interface CachedValueProvider<T> {
  fun compute(): Result<T>?

  class Result<T>(val value: T, vararg val dependencyItems: Any) {
    companion object {
      fun <T> create(value: T, vararg dependencies: Any) = Result(value, *dependencies)
    }
  }
}

class CachedValue<T> internal constructor(private val project: Project, private val provider: CachedValueProvider<T>) {
  private var last: Triple<Array<out Any>, List<Long>, T>? = null

  private fun stamps(dependencies: Array<out Any>) = dependencies.map {
    when (it) {
      PsiModificationTracker.MODIFICATION_COUNT -> PsiModificationTracker.getInstance(project).modificationCount
      is ModificationTracker -> it.modificationCount
      is PsiElement -> it.containingFile.modificationStamp
      else -> 0L
    }
  }

  val value: T
    get() = synchronized(this) {
      last?.let { (dependencies, stamps, value) -> if (stamps(dependencies) == stamps) return value }
      val result = provider.compute()!!
      last = Triple(result.dependencyItems, stamps(result.dependencyItems), result.value)
      result.value
    }
}

@Service(Service.Level.PROJECT)
class CachedValuesManager(private val project: Project) {
  fun <T> createCachedValue(provider: CachedValueProvider<T>) = CachedValue(project, provider)

  fun <T> getCachedValue(holder: UserDataHolder, key: Key<CachedValue<T>>, provider: CachedValueProvider<T>, trackValue: Boolean): T =
    synchronized(holder) { holder.getUserData(key) ?: createCachedValue(provider).also { holder.putUserData(key, it) } }.value

  @Suppress("UNCHECKED_CAST")
  fun <T> getCachedValue(holder: UserDataHolder, provider: CachedValueProvider<T>): T =
    getCachedValue(holder, keys.computeIfAbsent(provider.javaClass) { Key<CachedValue<*>>(it.name) } as Key<CachedValue<T>>, provider, false)

  companion object {
    private val keys = ConcurrentHashMap<Class<*>, Key<CachedValue<*>>>()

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
