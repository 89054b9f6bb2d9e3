// Stand-in for the host IDE's front end: the scope locals a view reads, the views its tool windows show.
package fleet.frontend

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.PluginScope
import noria.Local
import noria.NoriaContext

val localPluginScope = Local<PluginScope>("pluginScope")

@get:JvmName("getLocalPluginScopeUpper")
val LocalPluginScope = localPluginScope

object EntityViews

/** Registers the view the host's tool windows show for each entity of [type]. */
fun <E : Entity> ContributionScope.entityView(type: EntityType<E>, view: NoriaContext.(E) -> Unit) =
  contribute(EntityViews, fun NoriaContext.() = type.all().forEach { view(it) })
