/*
 * Attaches FontSizeUi to the terminal font size setting.
 */
package fleet.frontend.run.impl.terminal

import fleet.frontend.settings.SettingBuilder

internal val FontSizeSetting: SettingBuilder.() -> Unit = {
  ui(FontSizeUi)
}
