package fleet.frontend.run.impl.terminal

import fleet.frontend.settings.SettingUiBuilder
import fleet.frontend.settings.SettingsGroups

/* compiled form of:
ui {
  presentableName = "Line height"
  group = SettingsGroups.terminal
}
*/
internal object TerminalSettingsKeysLambda4_10_1 : kotlin.Function1<SettingUiBuilder, Unit> {

  /**
   * Sets the label and puts this setting in the terminal group of the settings UI.
   */
  override fun invoke(builder: SettingUiBuilder) {
    builder.presentableName = "Line height"
    builder.group = SettingsGroups.terminal
  }
}
