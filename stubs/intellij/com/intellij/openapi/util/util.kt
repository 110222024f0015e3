// Platform API stand-in.
package com.intellij.openapi.util

import java.util.concurrent.*

interface UserDataHolder {
  fun <T> getUserData(key: Key<T>): T?
  fun <T> putUserData(key: Key<T>, value: T?)
}

open class UserDataHolderBase : UserDataHolder {
  @Volatile
  private var data: ConcurrentHashMap<Key<*>, Any>? = null

  @Suppress("UNCHECKED_CAST")
  override fun <T> getUserData(key: Key<T>): T? = data?.get(key) as T?

  override fun <T> putUserData(key: Key<T>, value: T?) {
    val map = data ?: synchronized(this) { data ?: ConcurrentHashMap<Key<*>, Any>().also { data = it } }
    if (value == null) map.remove(key) else map[key] = value
  }
}

open class Key<T>(private val name: String) {
  open fun get(holder: UserDataHolder?): T? = holder?.getUserData(this)

  operator fun set(holder: UserDataHolder, value: T?) = holder.putUserData(this, value)

  override fun toString() = name

  companion object {
    fun <T> create(name: String) = Key<T>(name)
  }
}

object SystemInfoRt {
  private val os = System.getProperty("os.name").lowercase()

  val isWindows = os.startsWith("windows")
  val isMac = os.startsWith("mac")
  val isUnix = !isWindows
}

data class TextRange(val startOffset: Int, val endOffset: Int) {
  fun substring(text: String) = text.substring(startOffset, endOffset)
}

class KeyWithDefaultValue<T>(name: String, private val defaultValue: T) : Key<T>(name) {
  override fun get(holder: UserDataHolder?) = super.get(holder) ?: defaultValue

  companion object {
    fun <T> create(name: String, defaultValue: T) = KeyWithDefaultValue(name, defaultValue)
  }
}

/**
 * Kotlin's Pair here, unlike the platform's own Pair class, so helpers such as Pair.create are
 * absent.
 */
typealias Pair<A, B> = kotlin.Pair<A, B>

class Ref<T> {
  private var value: T? = null

  fun get() = value

  fun set(value: T?) = run { this.value = value }
}

interface ModificationTracker {
  val modificationCount: Long
}

open class SimpleModificationTracker : ModificationTracker {
  @Volatile
  override var modificationCount = 0L

  fun incModificationCount() {
    modificationCount++
  }
}

annotation class NlsSafe
