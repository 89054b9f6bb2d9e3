/*
 * Gives the Option-as-Meta setting its display name and puts it in the terminal settings group.
 */
package fleet.frontend.run.impl.terminal

import fleet.frontend.settings.SettingUiBuilder
import fleet.frontend.settings.SettingsGroups

internal val OptionAsMetaUi: SettingUiBuilder.() -> Unit = {
  presentableName = "Use ⌥ Option as Meta key"
  group = SettingsGroups.terminal
}
