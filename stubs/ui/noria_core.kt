// Stand-in for the host IDE's UI toolkit core.
package noria.ui.core

import noria.NoriaContext
import noria.UiNode

fun NoriaContext.boundary(content: NoriaContext.() -> Unit) {
  add(UiNode("boundary"), content)
}

val focusNode: Any = "focusNode"
