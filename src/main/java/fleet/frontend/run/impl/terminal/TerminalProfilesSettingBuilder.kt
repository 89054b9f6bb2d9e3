/*
 * Setting builder whose only step passes TerminalProfilesUi to ui on the receiver.
 */
package fleet.frontend.run.impl.terminal

import fleet.frontend.settings.SettingBuilder

internal val TerminalProfilesSettingBuilder: SettingBuilder.() -> Unit = {
  ui(TerminalProfilesUi)
}
