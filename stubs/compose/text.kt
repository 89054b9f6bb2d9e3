// Stand-in for the host IDE's theme text: fonts on this machine, raster defaults, filter matching.
package fleet.compose.theme.text

import androidx.compose.ui.text.FontHinting
import androidx.compose.ui.text.FontSmoothing
import java.awt.GraphicsEnvironment

object TextMatching {
  data class Matcher(val pattern: String)
}

object NoriaParagraphStyle {
  const val multiline = "multiline"
}

class FontRasterSettings(val hinting: FontHinting, val smoothing: FontSmoothing)

object FontRasterSettingsFleetDefaults {
  fun defaultForEditorFont(): FontRasterSettings = FontRasterSettings(FontHinting.Slight, FontSmoothing.AntiAlias)
}

fun availableFontFamilies(): List<String> = GraphicsEnvironment.getLocalGraphicsEnvironment().availableFontFamilyNames.toList()
