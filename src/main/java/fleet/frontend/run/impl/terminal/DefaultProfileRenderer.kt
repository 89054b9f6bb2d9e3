/*
 * Renders the default terminal profile setting by passing the context, settings location and
 * search matcher to customProfileSettingsRenderer.
 */
package fleet.frontend.run.impl.terminal

import fleet.common.settings.SettingsFileLocation
import fleet.compose.theme.text.TextMatching
import fleet.frontend.run.impl.terminal.profile.customProfileSettingsRenderer

import noria.NoriaContext
import noria.StateCell

internal object DefaultProfileRenderer : Function4<NoriaContext, SettingsFileLocation, TextMatching.Matcher, StateCell<Any?>, Unit> {

  override fun invoke(
    cx: NoriaContext,
    location: SettingsFileLocation,
    matcher: TextMatching.Matcher,
    cell: StateCell<Any?>,
  ) {
    // The state cell is not passed on.
    customProfileSettingsRenderer(cx, location, matcher)
  }
}
