/*
 * Labels the terminal font setting "Font", puts it in the terminal group, and draws it with
 * FontFamilyRenderer.
 */
package fleet.frontend.run.impl.terminal

import fleet.frontend.settings.SettingUiBuilder
import fleet.frontend.settings.SettingsGroups

internal val FontFamilyUi: SettingUiBuilder.() -> Unit = {
  presentableName = "Font"
  group = SettingsGroups.terminal
  renderer(FontFamilyRenderer)
}
