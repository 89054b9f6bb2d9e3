/*
 * Takes the terminal hinting default from the editor font's default raster settings each time it
 * is called.
 */
package fleet.frontend.run.impl.terminal

import androidx.compose.ui.text.FontHinting
import fleet.compose.theme.text.FontRasterSettingsFleetDefaults

internal val TerminalFontHintingDefault: () -> FontHinting = {
  FontRasterSettingsFleetDefaults.defaultForEditorFont().hinting
}
