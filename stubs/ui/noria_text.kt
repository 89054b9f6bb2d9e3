// Stand-in for the host IDE's UI toolkit: a clickable link, a text field.
package noria.ui.text

import noria.NoriaContext
import noria.UiNode

fun NoriaContext.Link(text: String, onClick: () -> Unit) {
  add(UiNode("link", text, onClick = onClick))
}

/** A text field; [onEnter] gets each line typed into it. */
fun NoriaContext.TextInput(onEnter: (String) -> Unit) {
  add(UiNode("field", payload = onEnter))
}
