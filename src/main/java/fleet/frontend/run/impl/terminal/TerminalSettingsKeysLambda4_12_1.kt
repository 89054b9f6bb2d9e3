package fleet.frontend.run.impl.terminal

import fleet.frontend.settings.SettingUiBuilder
import fleet.frontend.settings.SettingsGroups

/* compiled form of:
ui {
      presentableName = "Default profile"
      group = SettingsGroups.terminal
      priority = -5
      optionsNames({ document: SettingsFileLocation ->
      buildMap<Any, String> {
        put("system", "system")
        document.querySettingsInLocation(terminalProfileSettingsKey).sortedBy { it.name }.forEach { put(it, it.name) }
      }
    })
      renderer { _cx: NoriaContext, lazyDocument: SettingsFileLocation, _filter: Matcher, _effect: StateCell<Any?> ->
      noria.impl.Runtime.enterScope(_cx, 170)
      customProfileSettingsRenderer(lazyDocument, _filter)
      noria.impl.Runtime.exitScope(_cx)
    }
    }
*/
internal object TerminalSettingsKeysLambda4_12_1 : kotlin.Function1<SettingUiBuilder, Unit> {

  override fun invoke(builder: SettingUiBuilder) {
    builder.presentableName = "Default profile"
    builder.group = SettingsGroups.terminal
    // Negative priority. Its order relative to the other terminal settings is decided by the
    // settings UI.
    builder.priority = -5
    // The options are built for each settings location, so the choices follow the profiles defined
    // there.
    builder.optionsNames(TerminalSettingsKeysLambda4_12_1_1)
    // The renderer captures no values, so the closure gets an empty capture array.
    builder.renderer(noria.impl.Runtime.closure(emptyArray<Any>(), TerminalSettingsKeysLambda4_12_1_2))
  }
}
