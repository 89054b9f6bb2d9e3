/*
 * Gives the clear-on-⌘K setting its display name and puts it in the terminal settings group.
 */
package fleet.frontend.run.impl.terminal

import fleet.frontend.settings.SettingUiBuilder
import fleet.frontend.settings.SettingsGroups

internal val ClearTerminalUi: SettingUiBuilder.() -> Unit = {
  presentableName = "Clear terminal on ⌘K"
  group = SettingsGroups.terminal
}
