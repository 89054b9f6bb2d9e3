/*
 * Takes the terminal smoothing default from the editor font's default raster settings each time it
 * is called.
 */
package fleet.frontend.run.impl.terminal

import androidx.compose.ui.text.FontSmoothing
import fleet.compose.theme.text.FontRasterSettingsFleetDefaults

internal val TerminalFontSmoothingDefault: () -> FontSmoothing = {
  FontRasterSettingsFleetDefaults.defaultForEditorFont().smoothing
}
