/*
 * Names the shell integration setting for the UI and places it in the terminal settings group.
 */
package fleet.frontend.run.impl.terminal

import fleet.frontend.settings.SettingUiBuilder
import fleet.frontend.settings.SettingsGroups

internal object ShellIntegrationUi : Function1<SettingUiBuilder, Unit> {

  override fun invoke(builder: SettingUiBuilder) {
    builder.presentableName = "Enable integration with the system shell"
    builder.group = SettingsGroups.terminal
  }
}
