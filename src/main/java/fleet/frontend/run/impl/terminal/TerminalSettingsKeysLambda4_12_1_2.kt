package fleet.frontend.run.impl.terminal

import fleet.common.settings.SettingsFileLocation
import fleet.compose.theme.text.TextMatching
import fleet.frontend.run.impl.terminal.profile.customProfileSettingsRenderer

import noria.NoriaContext
import noria.StateCell

/* compiled form of:
{ _cx: NoriaContext, lazyDocument: SettingsFileLocation, _filter: Matcher, _effect: StateCell<Any?> ->
      noria.impl.Runtime.enterScope(_cx, 170)
      customProfileSettingsRenderer(lazyDocument, _filter)
      noria.impl.Runtime.exitScope(_cx)
    }
*/
internal object TerminalSettingsKeysLambda4_12_1_2 : kotlin.Function4<NoriaContext, SettingsFileLocation, TextMatching.Matcher, StateCell<Any?>, Unit> {

  override fun invoke(
    _cx: NoriaContext,
    location: SettingsFileLocation,
    matcher: TextMatching.Matcher,
    cell: StateCell<Any?>,
  ) {
    // Opens noria scope 170 around the render. exitScope must follow on the same context so the
    // scopes stay paired.
    noria.impl.Runtime.enterScope(_cx, 170)
    customProfileSettingsRenderer(_cx, location, matcher)
    noria.impl.Runtime.exitScope(_cx)
  }
}
