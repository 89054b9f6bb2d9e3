package fleet.frontend.run.impl.terminal

import fleet.frontend.settings.SettingBuilder

/* compiled form of:
setting {
  ui {
    presentableName = "Enable integration with the system shell"
    group = SettingsGroups.terminal
  }
}
*/
internal object TerminalSettingsKeysLambda4_11 : kotlin.Function1<SettingBuilder, Unit> {

  /**
   * The object holds no state, so every call configures the builder identically.
   */
  override fun invoke(builder: SettingBuilder) {
    builder.ui(TerminalSettingsKeysLambda4_11_1)
  }
}
