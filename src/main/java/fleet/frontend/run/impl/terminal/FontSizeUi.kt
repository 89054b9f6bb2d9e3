/*
 * Labels the font size setting and puts it in the terminal settings group.
 */
package fleet.frontend.run.impl.terminal

import fleet.frontend.settings.SettingUiBuilder
import fleet.frontend.settings.SettingsGroups

internal val FontSizeUi: SettingUiBuilder.() -> Unit = {
  presentableName = "Font size"
  group = SettingsGroups.terminal
}
