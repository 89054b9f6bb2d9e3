/*
 * Defaults the terminal font size to the editor font size key's default value.
 */
package fleet.frontend.run.impl.terminal

import fleet.frontend.editor.EditorRenderingSettingsKeys

internal val TerminalFontSizeDefault: () -> Float = {
  EditorRenderingSettingsKeys.fontSize.defaultValue
}
