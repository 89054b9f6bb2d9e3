/*
 * Builds the terminal font family setting's reporter and UI.
 */
package fleet.frontend.run.impl.terminal

import fleet.frontend.settings.FontReports
import fleet.frontend.settings.SettingBuilder

/**
 * The reported names are the known font names plus the extra dropdown choice, spelled
 * Same_as_in_the_editor.
 */
internal val FontFamilySetting: SettingBuilder.() -> Unit = {
  reporter(FontReports.createReporter(FontReports.FONT_NAMES + "Same as in the editor".replace(' ', '_')))
  ui(FontFamilyUi)
}
