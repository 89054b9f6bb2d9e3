// Stand-in for the host IDE's settings UI helpers: drop-downs, the edit-in-JSON link, group order.
package fleet.plugins.misc.frontend.settings

import fleet.common.settings.SettingsFileLocation
import fleet.common.settings.SettingsKey
import fleet.compose.theme.text.TextMatching
import fleet.frontend.settings.SettingsGroup
import fleet.frontend.settings.SettingsRegistrar
import noria.NoriaContext
import noria.UiNode

/** Lists [options] by label; choosing one writes its value to [key] in [location]. */
fun <T> NoriaContext.dropDownListWithCustomMapping(key: SettingsKey<T>, location: SettingsFileLocation, matcher: TextMatching.Matcher, options: Map<String, T>) {
  add(UiNode("dropdown", key.id)) {
    options.forEach { (label, value) -> add(UiNode("option", label) { location.set(key, value) }) }
  }
}

fun NoriaContext.editInJsonLink(key: SettingsKey<*>, matcher: TextMatching.Matcher, enabled: Boolean, onClick: () -> Unit) {
  add(UiNode("link", "Edit in settings.json", onClick = onClick.takeIf { enabled }))
}

fun SettingsRegistrar.propertiesOrderForGroup(group: SettingsGroup, keys: List<SettingsKey<*>>) {
  groupOrders[group] = keys
}
