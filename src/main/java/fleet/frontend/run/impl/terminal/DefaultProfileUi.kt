/*
 * Sets how the default-profile setting is shown: its name, the terminal group, its priority there,
 * its choices for each settings file and its renderer.
 */
package fleet.frontend.run.impl.terminal

import fleet.frontend.settings.SettingUiBuilder
import fleet.frontend.settings.SettingsGroups

internal object DefaultProfileUi : Function1<SettingUiBuilder, Unit> {

  override fun invoke(builder: SettingUiBuilder) {
    builder.presentableName = "Default profile"
    builder.group = SettingsGroups.terminal
    builder.priority = -5
    builder.optionsNames(DefaultProfileOptions)
    builder.renderer(DefaultProfileRenderer)
  }
}
