// Stand-in for the host IDE's UI model: click propagation, actions, the editor scheme, tree paths.
package noria.model

enum class Propagate { CONTINUE, STOP }

class ActionContext

/** Collects actions a view offers, by name. */
class ActionRegistrar {
  val actions = mutableMapOf<String, () -> Unit>()

  fun action(name: String, perform: () -> Unit) {
    actions[name] = perform
  }
}

class EditorScheme(val alwaysVisibleLink: String)

val editorScheme = EditorScheme("link")
