// Stand-in for the host IDE's view state kept per entity, and the window local.
package fleet.frontend.ui.db

import noria.NoriaContext
import noria.StateCell
import noria.ValueCell

object DurableStates {
  val cells = java.util.concurrent.ConcurrentHashMap<Pair<Any, String>, StateCell<*>>()
}

@Suppress("UNCHECKED_CAST")
fun <T> NoriaContext.durableState(entity: Any, key: String, default: () -> T): StateCell<T> =
  DurableStates.cells.getOrPut(entity to key) { ValueCell(default()) } as StateCell<T>
