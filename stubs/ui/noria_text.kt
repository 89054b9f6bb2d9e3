// Stand-in for the host IDE's UI toolkit: a clickable link.
package noria.ui.text

import noria.NoriaContext
import noria.UiNode

fun NoriaContext.Link(text: String, onClick: () -> Unit) {
  add(UiNode("link", text, onClick = onClick))
}
