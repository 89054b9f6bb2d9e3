/*
 * Labels the "launch terminal in new workspaces" setting and files it under the terminal settings
 * group.
 */
package fleet.frontend.run.impl.terminal

import fleet.frontend.settings.SettingUiBuilder
import fleet.frontend.settings.SettingsGroups

internal object LaunchOnOpenUi : Function1<SettingUiBuilder, Unit> {

  override fun invoke(builder: SettingUiBuilder) {
    builder.presentableName = "Launch terminal in new workspaces"
    builder.group = SettingsGroups.terminal
  }
}
