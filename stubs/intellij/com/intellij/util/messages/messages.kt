// Platform API stand-in.
package com.intellij.util.messages

import java.lang.reflect.*
import java.util.concurrent.*

class Topic<L : Any>(val displayName: String, val listenerClass: Class<L>) {
  companion object {
    fun <L : Any> create(displayName: String, listenerClass: Class<L>) = Topic(displayName, listenerClass)
  }
}

class MessageBus {
  private val subscribers = CopyOnWriteArrayList<Pair<Topic<*>, Any>>()

  fun <L : Any> syncPublisher(topic: Topic<L>): L = topic.listenerClass.cast(
    Proxy.newProxyInstance(topic.listenerClass.classLoader, arrayOf(topic.listenerClass)) { _, method, args ->
      for ((t, handler) in subscribers) if (t === topic) method.invoke(handler, *(args ?: emptyArray()))
    })

  fun connect() = MessageBusConnection(this)

  /**
   * Subscriptions here can never be removed, whereas platform connections can disconnect.
   */
  class MessageBusConnection(private val bus: MessageBus) {
    fun <L : Any> subscribe(topic: Topic<L>, handler: L) {
      bus.subscribers += topic to handler
    }
  }
}
