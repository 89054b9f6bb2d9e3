package fleet.frontend.run.impl.terminal

import fleet.frontend.settings.SettingBuilder

/* compiled form of:
setting {
  ui {
    presentableName = "Launch terminal in new workspaces"
    group = SettingsGroups.terminal
  }
}
*/
internal object TerminalSettingsKeysLambda4_1 : kotlin.Function1<SettingBuilder, Unit> {

  /**
   * The object holds no state, so every call configures the builder identically.
   */
  override fun invoke(builder: SettingBuilder) {
    builder.ui(TerminalSettingsKeysLambda4_1_1)
  }
}
