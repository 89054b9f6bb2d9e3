// Stand-in for the host IDE's theme helpers: test tags and coroutines tied to a view.
package fleet.compose.theme

import androidx.compose.ui.Modifier
import fleet.frontend.localPluginScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import noria.NoriaContext
import noria.memo

fun Modifier.testData(key: Any, vararg more: Any): Modifier = this

/** Launches [block] in the plug-in's scope on the first render only. */
fun NoriaContext.launchOnce(block: suspend CoroutineScope.() -> Unit): Job = memo { localPluginScope.current.launch(block = block) }
