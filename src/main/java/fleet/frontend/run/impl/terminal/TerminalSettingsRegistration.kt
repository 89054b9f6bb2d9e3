package fleet.frontend.run.impl.terminal

import fleet.common.run.impl.outputBufferLines
import fleet.frontend.settings.SettingsGroups
import fleet.frontend.settings.SettingsRegistrar
import fleet.plugins.misc.frontend.settings.propertiesOrderForGroup

/**
 * Settings passed without a builder get no custom UI or reporter here. The ordering list covers
 * eleven terminal settings only. Its order sets their display sequence within
 * SettingsGroups.terminal. Settings left out of it, such as terminalFontWeight or
 * terminalLineCapacity, take no position from it.
 */
val TerminalSettingsRegistration: SettingsRegistrar.() -> Unit = {
  setting(launchTerminalOnOpen, LaunchTerminalOnOpenUi)
  setting(outputBufferLines)
  setting(terminalBell, TerminalBellUi)
  setting(terminalCaretShape, TerminalCaretShapeUi)
  setting(terminalCmdKMagic, TerminalCmdKMagicUi)
  setting(terminalUseMacOptionAsMeta, TerminalUseMacOptionAsMetaUi)
  setting(terminalCopyOnSelection, TerminalCopyOnSelectionUi)
  setting(terminalEnableFocusEditorOnEsc, TerminalEnableFocusEditorOnEscUi)
  setting(terminalEnableFocusPanelsInApplicationModeKey)
  setting(terminalFontFamily, FontFamilySetting)
  setting(terminalFontFeatures)
  setting(terminalFontSize, FontSizeSetting)
  setting(terminalFontHinting)
  setting(terminalFontSmoothing)
  setting(terminalFontWeight)
  setting(terminalLineCapacity)
  setting(terminalLineSpacing, TerminalLineSpacingUi)
  setting(terminalShellIntegration, TerminalShellIntegrationUi)
  setting(terminalDefaultProfileSettingsKey, TerminalDefaultProfileUi)
  setting(terminalProfileSettingsKey, TerminalProfileUi)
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
