/*
 * Draws the terminal font setting as a dropdown of available font families plus one extra choice,
 * and binds the choice to terminalFontFamily at the given settings location.
 */
package fleet.frontend.run.impl.terminal

import fleet.common.settings.SettingsFileLocation
import fleet.compose.theme.text.TextMatching
import fleet.compose.theme.text.availableFontFamilies
import fleet.plugins.misc.frontend.settings.dropDownListWithCustomMapping
import noria.NoriaContext
import noria.StateCell

internal object FontFamilyRenderer : (NoriaContext, SettingsFileLocation, TextMatching.Matcher, StateCell<Any?>) -> Unit {
  override fun invoke(cx: NoriaContext, location: SettingsFileLocation, matcher: TextMatching.Matcher, unusedModelCell: StateCell<Any?>) {
    // The extra choice goes last, after every available family; associateWith then maps each name
    // to itself in the dropdown's mapping.
    val fontFamilies = availableFontFamilies() + "Same as in the editor"
    cx.dropDownListWithCustomMapping(terminalFontFamily,
                                     location,
                                     matcher,
                                     fontFamilies.associateWith { it })
  }
}
