// Stand-in for the host IDE's UI model: click propagation, actions, the editor scheme, tree paths.
package noria.model

import fleet.compose.foundation.FocusDataContext
import noria.NoriaContext
import noria.UiNode

enum class Propagate { CONTINUE, STOP }

class ActionContext

/** Collects actions a view offers, by name. */
class ActionRegistrar {
  val actions = mutableMapOf<String, (FocusDataContext) -> Unit>()

  fun action(name: String, perform: (FocusDataContext) -> Unit) {
    actions[name] = perform
  }
}

/** The actions a view offers while focused. */
fun NoriaContext.actions(register: (ActionRegistrar) -> Unit) {
  add(UiNode("actions", payload = register))
}

class EditorScheme(val alwaysVisibleLink: String)

val editorScheme = EditorScheme("link")
