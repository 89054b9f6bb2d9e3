/*
 * Registers every terminal setting with the settings registrar and sets the display order of the
 * terminal group. Each setting call binds a key, and some calls also pass a builder that adds a
 * reporter or UI. Keys given no builder are registered with the key alone. The ordering list names
 * eleven of the twenty-two registered keys.
 */
package fleet.frontend.run.impl.terminal

import fleet.common.run.impl.outputBufferLines
import fleet.frontend.settings.SettingsGroups
import fleet.frontend.settings.SettingsRegistrar
import fleet.plugins.misc.frontend.settings.propertiesOrderForGroup

/**
 * The terminal group's on-screen order comes from the list passed to propertiesOrderForGroup,
 * which begins with font family, font size and line spacing.
 */
val TerminalSettingsRegistration: SettingsRegistrar.() -> Unit = {
  setting(launchTerminalOnOpen, LaunchOnOpenSettingBuilder)
  setting(outputBufferLines)
  setting(terminalBell, TerminalBellSettingBuilder)
  setting(terminalCaretShape, CaretShapeSettingBuilder)
  setting(terminalCmdKMagic, ClearTerminalSettingBuilder)
  setting(terminalUseMacOptionAsMeta, OptionAsMetaSettingBuilder)
  setting(terminalCopyOnSelection, CopyOnSelectionSettingBuilder)
  setting(terminalEnableFocusEditorOnEsc, FocusEditorOnEscSettingBuilder)
  setting(terminalEnableFocusPanelsInApplicationModeKey)
  setting(terminalFontFamily, FontFamilySetting)
  setting(terminalFontFeatures)
  setting(terminalFontSize, FontSizeSetting)
  setting(terminalFontHinting)
  setting(terminalFontSmoothing)
  setting(terminalFontWeight)
  setting(terminalLineCapacity)
  setting(terminalLineSpacing, LineSpacingSettingBuilder)
  setting(terminalShellIntegration, ShellIntegrationSettingBuilder)
  setting(terminalDefaultProfileSettingsKey, DefaultProfileSettingBuilder)
  setting(terminalProfileSettingsKey, TerminalProfilesSettingBuilder)
  setting(terminalTool)
  setting(terminalTypeAheadLatency)
  propertiesOrderForGroup(SettingsGroups.terminal, listOf(
    terminalFontFamily,
    terminalFontSize,
    terminalLineSpacing,
    terminalCaretShape,
    terminalCmdKMagic,
    terminalUseMacOptionAsMeta,
    terminalEnableFocusEditorOnEsc,
    terminalCopyOnSelection,
    terminalBell,
    launchTerminalOnOpen,
    terminalShellIntegration))
}
