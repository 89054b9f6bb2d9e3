/*
 * Draws the terminal-profiles setting as an edit-in-JSON link for terminalProfileSettingsKey,
 * passing on the given matcher and ignoring the state cell. The plugin scope and window are looked
 * up with getCurrent while rendering, so the click callback uses those captured values.
 */
package fleet.frontend.run.impl.terminal

import fleet.common.settings.SettingsFileLocation
import fleet.compose.theme.text.TextMatching
import fleet.frontend.localPluginScope
import fleet.frontend.ui.layout.window.localWindowEntity
import fleet.plugins.misc.frontend.settings.editInJsonLink
import kotlinx.coroutines.launch
import noria.NoriaContext
import noria.StateCell

internal val TerminalProfilesRenderer:
  NoriaContext.(
    lazyDocument: SettingsFileLocation,
    matcher: TextMatching.Matcher,
    cell: StateCell<Any?>
  ) -> Unit =
  { lazyDocument, matcher, _ ->
    val pluginScope = getCurrent(localPluginScope)
    val window = getCurrent(localWindowEntity)
    editInJsonLink(
      terminalProfileSettingsKey,
      matcher,
      true,
      {
        // The editor runs as a coroutine launched in the plugin scope, so the click callback
        // returns without waiting for it.
        pluginScope.launch { terminalProfileEditor(lazyDocument, window) }
      },
    )
  }
