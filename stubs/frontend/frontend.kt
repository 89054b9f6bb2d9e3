// Stand-in for the host IDE's front end: the scope locals a view reads.
package fleet.frontend

import fleet.kernel.plugins.PluginScope
import noria.Local

val localPluginScope = Local<PluginScope>("pluginScope")

@get:JvmName("getLocalPluginScopeUpper")
val LocalPluginScope = localPluginScope
