package fleet.frontend.run.impl.terminal.profile

import fleet.api.FileAddress
import fleet.common.settings.SettingsFileLocation
import fleet.compose.theme.text.TextMatching
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.WindowEntity
import fleet.frontend.navigation.navigate
import fleet.frontend.run.impl.terminal.DefaultProfileOptions
import fleet.frontend.run.impl.terminal.terminalDefaultProfileSettingsKey
import fleet.frontend.run.impl.terminal.terminalProfileSettingsKey
import fleet.plugins.misc.frontend.settings.dropDownListWithCustomMapping
import fleet.protocol.run.SourceLocation
import kotlin.io.path.exists
import kotlin.io.path.readLines
import noria.NoriaContext

/** Opens the settings file in [window] at the line of the terminal profiles setting, or at its top. */
internal suspend fun SettingsFileLocation.navigateToTerminalProfileSetting(window: WindowEntity) {
  val lines = if (file.exists()) file.readLines() else emptyList()
  val line = lines.indexOfFirst { "\"${terminalProfileSettingsKey.id}\"" in it } + 1
  navigate(SourceLocation(FileAddress(file.toString()), maxOf(line, 1)), ShowOpts(requestFocus = true, window = window))
}

/** The default-profile choice: "system", then the profiles of that settings file by name. */
internal fun customProfileSettingsRenderer(cx: NoriaContext, location: SettingsFileLocation, matcher: TextMatching.Matcher) {
  val names = DefaultProfileOptions(location).values
  cx.dropDownListWithCustomMapping(terminalDefaultProfileSettingsKey, location, matcher, names.associateWith { it })
}
