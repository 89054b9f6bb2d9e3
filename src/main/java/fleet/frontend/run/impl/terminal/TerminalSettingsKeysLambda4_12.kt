package fleet.frontend.run.impl.terminal

import fleet.frontend.settings.SettingBuilder

/* compiled form of:
setting {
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
}
*/
internal object TerminalSettingsKeysLambda4_12 : kotlin.Function1<SettingBuilder, Unit> {

  /**
   * Default profile setting: a fixed "system" option, then the profiles sorted by name, with a
   * custom renderer.
   */
  override fun invoke(builder: SettingBuilder) {
    builder.ui(TerminalSettingsKeysLambda4_12_1)
  }
}
