package fleet.frontend.run.impl.terminal

import fleet.common.settings.SettingsFileLocation
import fleet.common.settings.querySettingsInLocation
import fleet.navigation.frontend.api.Profile

/* compiled form of:
{ document: SettingsFileLocation ->
      buildMap<Any, String> {
        put("system", "system")
        document.querySettingsInLocation(terminalProfileSettingsKey).sortedBy { it.name }.forEach { put(it, it.name) }
      }
    }
*/
internal object TerminalSettingsKeysLambda4_12_1_1 : kotlin.Function1<SettingsFileLocation, Map<Any, String>> {

  override fun invoke(location: SettingsFileLocation): Map<Any, String> {
    return buildMap<Any, String> {
      // buildMap keeps insertion order, so "system" always comes before every profile.
      put("system", "system")
      // Profiles from this location are sorted by name. Each profile object is the key and its
      // name is the label.
      val profiles: List<Profile> = location.querySettingsInLocation(terminalProfileSettingsKey).sortedBy<Profile, String>(
        { it.name },
      )
      profiles.forEach<Profile>({ put(it, it.name) })
    }
  }
}
