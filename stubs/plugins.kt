// Stand-in for the host IDE's plug-in API: the scope a plug-in contributes through, and its registrations.
package fleet.kernel.plugins

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import fleet.kernel.Db
import fleet.kernel.EntityBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class PluginScope(scope: CoroutineScope) : CoroutineScope by scope

/** What a plug-in's start class implements; the host calls [load] once. */
interface Plugin {
  fun ContributionScope.load()
}

class ContributionScope(val pluginScope: PluginScope) {
  private val contributions = mutableMapOf<Any, MutableList<Any>>()

  fun contribute(key: Any, value: Any) {
    contributions.getOrPut(key) { mutableListOf() } += value
  }

  @Suppress("UNCHECKED_CAST")
  fun <T> contributed(key: Any): List<T> = contributions[key].orEmpty().toList() as List<T>

  fun entityTypes(types: List<EntityType<*>>) = Db.register(types)

  fun <E : Entity> new_(type: EntityType<E>, init: (EntityBuilder) -> Unit): E = fleet.kernel.change { new(type, init) }
}

fun ContributionScope.worker(block: suspend CoroutineScope.() -> Unit): Job = pluginScope.launch { block() }
