// Platform API stand-in.
package com.intellij.util.containers

class MultiMap<K, V> {
  private val map = LinkedHashMap<K, MutableList<V>>()

  fun putValue(key: K, value: V) = map.getOrPut(key, ::ArrayList).add(value)

  fun entrySet(): Set<Map.Entry<K, Collection<V>>> = map.entries
}
