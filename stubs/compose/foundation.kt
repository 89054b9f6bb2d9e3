// Stand-in for the host IDE's focus data: what a focused view tells actions.
package fleet.compose.foundation

import noria.NoriaContext
import noria.UiNode

class DataKey<T>(val name: String)

class FocusDataContext {
  val values = mutableMapOf<DataKey<*>, Any?>()

  fun <T> put(key: DataKey<T>, value: T) {
    values[key] = value
  }

  @Suppress("UNCHECKED_CAST")
  operator fun <T> get(key: DataKey<T>): T? = values[key] as T?
}

/** What a view tells actions while focused. */
fun NoriaContext.focusData(provide: (FocusDataContext) -> Unit) {
  add(UiNode("focusData", payload = provide))
}
