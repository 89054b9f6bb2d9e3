/*
 * Gives the copy-on-selection setting its display name and puts it in the terminal settings group.
 */
package fleet.frontend.run.impl.terminal

import fleet.frontend.settings.SettingUiBuilder
import fleet.frontend.settings.SettingsGroups

internal val CopyOnSelectionUi: SettingUiBuilder.() -> Unit = {
  presentableName = "Copy to clipboard on selection"
  group = SettingsGroups.terminal
}
