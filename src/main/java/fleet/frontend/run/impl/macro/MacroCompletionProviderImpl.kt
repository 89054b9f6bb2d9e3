package fleet.frontend.run.impl.macro

import fleet.api.workspace.Workspace
import fleet.schema.frontend.api.internal.MacroCompletionProvider

/** The macros a run configuration's paths may hold: the project folder and the user's home. */
object MacroCompletionProviderImpl : MacroCompletionProvider {
  override fun macros(): Map<String, String> =
    mapOf("\$PROJECT_DIR\$" to Workspace.root.toString(), "\$USER_HOME\$" to System.getProperty("user.home"))
}
