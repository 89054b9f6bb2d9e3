package fleet.frontend.run.impl.terminal

import fleet.common.settings.SettingsFileLocation
import fleet.frontend.layout.WindowEntity
import fleet.frontend.run.impl.terminal.profile.navigateToTerminalProfileSetting

// Opens the terminal profile setting of the given settings file in the window.
internal suspend fun terminalProfileEditor(
  lazyDocument: SettingsFileLocation,
  window: WindowEntity,
) {
  // Suspends, so it can only be called from a coroutine or another suspend function.
  lazyDocument.navigateToTerminalProfileSetting(window)
}
