// Stand-in for the host editor's API: plug-in loading, contribution registries and workers.
@file:Suppress("UNCHECKED_CAST")

package fleet.kernel.plugins

import com.jetbrains.rhizomedb.DB
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

interface Plugin<API> {
  val key: Key<API>

  fun ContributionScope.load(pluginScope: PluginScope)

  interface Key<API>
}

class PluginScope(scope: CoroutineScope) : CoroutineScope by scope

/** A registry of the host, keyed by its name. */
class Extension<T>(val name: String)

class ContributionScope {
  private val registries = LinkedHashMap<Extension<*>, MutableList<Any?>>()

  fun <T> register(extension: Extension<T>, value: T) {
    registries.getOrPut(extension) { mutableListOf() }.add(value)
  }

  fun <T> all(extension: Extension<T>): List<T> = registries[extension].orEmpty() as List<T>

  val extensions: Map<Extension<*>, List<Any?>> get() = registries
}

class Worker(val name: String, val body: suspend CoroutineScope.() -> Unit)

val Workers = Extension<Worker>("worker")

fun ContributionScope.worker(name: String = "worker", body: suspend CoroutineScope.() -> Unit) = register(Workers, Worker(name, body))

/** The host: loads plug-ins into a fresh store, then starts their workers. */
class Host {
  val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default + CoroutineExceptionHandler { _, e -> e.printStackTrace() })
  val contributions = ContributionScope()
  val pluginScope = PluginScope(scope)

  init {
    current?.stop()
    current = this
    DB.reset()
  }

  fun load(plugin: Plugin<*>): Host {
    with(plugin) { contributions.load(pluginScope) }
    contributions.all(Workers).forEach { scope.launch(block = it.body) }
    return this
  }

  /** Cancels the workers and waits for them, so that none reads the store after the next host resets it. */
  fun stop() = runBlocking { scope.coroutineContext.job.cancelAndJoin() }

  companion object {
    var current: Host? = null

    /** The registries of the running host. */
    fun <T> all(extension: Extension<T>): List<T> = current!!.contributions.all(extension)
  }
}
