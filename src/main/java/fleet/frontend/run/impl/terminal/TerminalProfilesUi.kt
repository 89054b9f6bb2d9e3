package fleet.frontend.run.impl.terminal

import fleet.frontend.settings.SettingUiBuilder
import fleet.frontend.settings.SettingsGroups

/**
 * Sets a priority, as the default-profile entry does; the other entries keep the default.
 */
internal val TerminalProfilesUi: SettingUiBuilder.() -> Unit = {
  presentableName = "Terminal profiles"
  group = SettingsGroups.terminal
  priority = -10
  renderer(TerminalProfilesRenderer)
}
