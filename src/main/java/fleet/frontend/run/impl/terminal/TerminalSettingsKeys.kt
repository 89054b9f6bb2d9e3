/*
 * Declares the terminal's settings keys, each made of a dotted id, a serializer that fixes the
 * stored value's type, an optional list of schema constraints, and a default given either as a
 * trailing lambda or as a value passed by name. The constraint lists bound some numeric keys to
 * ranges and restrict the shell tool to an absolute executable path. Code elsewhere reads these
 * keys by object, but the id strings are what appear in settings files, so changing an id changes
 * which stored entry is read.
 */
package fleet.frontend.run.impl.terminal

import androidx.compose.ui.text.FontHinting
import androidx.compose.ui.text.FontSmoothing
import fleet.common.settings.SettingsKey
import fleet.frontend.editor.FontFeaturesSetting
import fleet.navigation.frontend.api.Profile
import fleet.protocol.run.RunAbsoluteExecutablePathKind
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer

val launchTerminalOnOpen = SettingsKey("terminal.launchOnOpen", Boolean.serializer()) { false }
val terminalBell = SettingsKey("terminal.bell", Boolean.serializer()) { true }
/**
 * The caret shape is a free String with no constraint list, so any text passes the schema and
 * "block" is only the default.
 */
val terminalCaretShape = SettingsKey("terminal.caretShape", String.serializer()) { "block" }
val terminalCmdKMagic = SettingsKey("terminal.cmdKMagic", Boolean.serializer()) { true }
val terminalUseMacOptionAsMeta = SettingsKey("terminal.useMacOptionAsMeta", Boolean.serializer()) { false }
val terminalCopyOnSelection = SettingsKey("terminal.copyOnSelection", Boolean.serializer()) { false }
val terminalEnableFocusEditorOnEsc = SettingsKey("terminal.focusEditorOnEsc", Boolean.serializer()) { true }
val terminalEnableFocusPanelsInApplicationModeKey = SettingsKey("terminal.focusPanelsInApplicationMode", Boolean.serializer()) { false }
val terminalFontFamily = SettingsKey("terminal.fontFamily", String.serializer()) { "Same as in the editor" }
val terminalFontFeatures = SettingsKey("terminal.fontFeatures", FontFeaturesSetting.List.serializer(), default = TerminalFontFeaturesDefault)
/**
 * The float range from 1 to 100 is passed as a schema constraint next to the default, so values
 * outside it fail validation rather than being clamped here.
 */
val terminalFontSize = SettingsKey("terminal.fontSize", Float.serializer(),
                                   listOf(ConfigSchemaFloatRangeImpl(1f, 100f)), TerminalFontSizeDefault)
val terminalFontHinting = SettingsKey("terminal.fontHinting", FontHinting.serializer(), default = TerminalFontHintingDefault)
val terminalFontSmoothing = SettingsKey("terminal.fontSmoothing", FontSmoothing.serializer(), default = TerminalFontSmoothingDefault)
/**
 * The weight is limited to the range 100 through 900, and its default of 400 lies inside that
 * range.
 */
val terminalFontWeight = SettingsKey("terminal.fontWeight", Int.serializer(),
                                     listOf(ConfigSchemaIntRangeImpl(100, 900))) { 400 }
val terminalLineCapacity = SettingsKey("terminal.lineCapacity", Int.serializer()) { 5000 }
/**
 * The line spacing accepts floats from 0.5 to 3.
 */
val terminalLineSpacing = SettingsKey("terminal.lineSpacing", Float.serializer(),
                                      listOf(ConfigSchemaFloatRangeImpl(0.5f, 3f)), TerminalLineSpacingDefault)
val terminalShellIntegration = SettingsKey("terminal.shellIntegration", Boolean.serializer()) { true }
val terminalDefaultProfileSettingsKey = SettingsKey("terminal.defaultProfile", String.serializer()) { "system" }
/**
 * navigateToTerminalProfileSetting searches the settings file for this id in quotes, so renaming
 * the id moves where that navigation lands, or sends it to the first line.
 */
val terminalProfileSettingsKey = SettingsKey("terminal.profiles", ListSerializer(Profile.serializer())) { emptyList() }
/** The shell the terminal starts; null for the system's. */
val terminalTool = SettingsKey("terminal.tool", String.serializer().nullable,
                               listOf(ConfigSchemaImpl(RunAbsoluteExecutablePathKind::class))) { null }
val terminalTypeAheadLatency = SettingsKey("terminal.typeAheadLatency", Int.serializer()) { 100 }
