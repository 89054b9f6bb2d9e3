package fleet.frontend.run.impl.terminal

import fleet.frontend.settings.SettingUiBuilder
import fleet.frontend.settings.SettingsGroups

/**
 * Only this terminal entry sets a priority; the others keep the default.
 */
internal val TerminalProfilesUi: SettingUiBuilder.() -> Unit = {
  presentableName = "Terminal profiles"
  group = SettingsGroups.terminal
  priority = -10
  renderer(TerminalProfilesRenderer)
}
