/*
 * Maps each default-profile choice to its shown name for one settings file: "system" first, then
 * that file's profiles sorted by name.
 */
package fleet.frontend.run.impl.terminal

import fleet.common.settings.SettingsFileLocation
import fleet.common.settings.querySettingsInLocation

internal object DefaultProfileOptions : Function1<SettingsFileLocation, Map<Any, String>> {

  override fun invoke(location: SettingsFileLocation): Map<Any, String> {
    // buildMap keeps insertion order, so callers reading the values get "system" first.
    return buildMap {
      put("system", "system")
      location.querySettingsInLocation(terminalProfileSettingsKey).sortedBy { it.name }.forEach { put(it, it.name) }
    }
  }
}
