/*
 * Supplies the terminal font features default, which is a list with no features.
 */
package fleet.frontend.run.impl.terminal

import fleet.frontend.editor.FontFeaturesSetting

internal val TerminalFontFeaturesDefault: () -> FontFeaturesSetting.List = {
  FontFeaturesSetting.List(emptyList())
}
