// Platform API stand-in.
package com.intellij.openapi.components

import com.intellij.openapi.application.*
import com.intellij.openapi.project.*
import com.intellij.openapi.util.*
import com.intellij.util.messages.*
import java.util.concurrent.*
import kotlinx.coroutines.*
import javax.xml.parsers.*
import org.w3c.dom.*

@Target(AnnotationTarget.CLASS)
annotation class Service(vararg val value: Level = []) {
  enum class Level { APP, PROJECT }
}

class ExtensionBean(val point: String, val attributes: Map<String, String>) {
  fun attribute(name: String): String? = attributes[name]

  val className: String?
    get() = listOf("implementation", "implementationClass", "serviceImplementation", "class").firstNotNullOfOrNull(attributes::get)

  companion object {
    val all: List<ExtensionBean> by lazy {
      // Reads only the first META-INF/plugin.xml on the class path and follows no includes, unlike
      // the platform, which loads every plugin's descriptor.
      val stream = ExtensionBean::class.java.classLoader.getResourceAsStream("META-INF/plugin.xml")!!
      val root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream).documentElement
      buildList {
        fun children(e: Element) = (0 until e.childNodes.length).map { e.childNodes.item(it) }.filterIsInstance<Element>()
        for (group in children(root)) {
          val ns = group.getAttribute("defaultExtensionNs").ifEmpty { group.tagName }
          for (e in children(group)) {
            val attrs = (0 until e.attributes.length).associate { e.attributes.item(it).nodeName to e.attributes.item(it).nodeValue }
            add(ExtensionBean("$ns.${e.tagName}", attrs))
          }
        }
      }
    }

    fun of(point: String): List<ExtensionBean> = all.filter { it.point == point }
  }
}

interface ComponentManager : UserDataHolder {
  fun <T> getService(serviceClass: Class<T>): T
}

inline fun <reified T : Any> ComponentManager.service(): T = getService(T::class.java)

inline fun <reified T : Any> service(): T = ApplicationManager.getApplication().getService(T::class.java)

abstract class ComponentManagerImpl(private val servicePoint: String) : UserDataHolderBase(), ComponentManager {
  private val services = HashMap<Class<*>, Any>()
  private val extensions = HashMap<ExtensionBean, Any>()
  private val job = SupervisorJob()
  val coroutineScope = CoroutineScope(job + Dispatchers.Default)
  val eventListeners: MutableSet<Job> = ConcurrentHashMap.newKeySet()
  val messageBus = MessageBus()
  var isDisposed = false

  @Suppress("UNCHECKED_CAST")
  override fun <T> getService(serviceClass: Class<T>): T = synchronized(services) {
    services[serviceClass]?.let { return it as T }
    val bean = ExtensionBean.of(servicePoint).find { (it.attribute("serviceInterface") ?: it.className) == serviceClass.name }
    val level = serviceClass.getAnnotation(Service::class.java)?.value?.firstOrNull()
    require(bean != null || (level == Service.Level.PROJECT) == (this is Project)) { "no service ${serviceClass.name} here" }
    val instance = instantiate(bean?.className ?: serviceClass.name)
    services[serviceClass] = instance
    instance as T
  }

  fun extension(bean: ExtensionBean): Any = synchronized(extensions) { extensions.getOrPut(bean) { instantiate(bean.className!!) } }

  fun instantiate(className: String): Any {
    val cls = Class.forName(className)
    cls.declaredFields.find { it.name == "INSTANCE" && java.lang.reflect.Modifier.isStatic(it.modifiers) }?.let { return it.get(null) }
    val constructor = cls.declaredConstructors.filterNot { it.isSynthetic }.maxBy { it.parameterCount }
    constructor.isAccessible = true
    return constructor.newInstance(*constructor.parameterTypes.map {
      if (CoroutineScope::class.java == it) coroutineScope else this
    }.toTypedArray())
  }

  /** Waits for this scope's coroutines, but those that only wait for events. */
  fun awaitIdle() {
    while (job.children.any { it.isActive && it !in eventListeners }) Thread.sleep(10)
  }
}
