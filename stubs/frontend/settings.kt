// Stand-in for the host IDE's settings registry: records each key with its UI and reporter.
package fleet.frontend.settings

import fleet.common.settings.SettingsFileLocation
import fleet.common.settings.SettingsKey
import fleet.compose.theme.text.TextMatching
import fleet.compose.theme.text.availableFontFamilies
import fleet.kernel.plugins.ContributionScope
import noria.NoriaContext
import noria.StateCell

data class SettingsGroup(val name: String)

object SettingsGroups {
  val terminal = SettingsGroup("Terminal")
}

typealias SettingRenderer = (NoriaContext, SettingsFileLocation, TextMatching.Matcher, StateCell<Any?>) -> Unit

/** Checks a setting's value: a problem message, or null when it is fine. */
fun interface SettingReporter {
  fun report(value: Any?): String?
}

class SettingUiBuilder {
  var presentableName: String = ""
  var group: SettingsGroup? = null
  var priority: Int = 0
  var renderer: SettingRenderer? = null
  var optionsNames: ((SettingsFileLocation) -> Map<Any, String>)? = null

  fun renderer(renderer: SettingRenderer) {
    this.renderer = renderer
  }

  fun optionsNames(options: (SettingsFileLocation) -> Map<Any, String>) {
    optionsNames = options
  }
}

class SettingBuilder {
  var ui: SettingUiBuilder? = null
  var reporter: SettingReporter? = null

  fun ui(block: SettingUiBuilder.() -> Unit) {
    ui = SettingUiBuilder().apply(block)
  }

  fun reporter(reporter: SettingReporter) {
    this.reporter = reporter
  }
}

class RegisteredSetting(val key: SettingsKey<*>, val ui: SettingUiBuilder?, val reporter: SettingReporter?)

class SettingsRegistrar {
  val settings = mutableListOf<RegisteredSetting>()
  val groupOrders = mutableMapOf<SettingsGroup, List<SettingsKey<*>>>()

  fun setting(key: SettingsKey<*>, builder: SettingBuilder.() -> Unit = {}) {
    val built = SettingBuilder().apply(builder)
    settings += RegisteredSetting(key, built.ui, built.reporter)
  }
}

fun ContributionScope.settings(registration: SettingsRegistrar.() -> Unit) =
  contribute(SettingsRegistrar::class, SettingsRegistrar().apply(registration))

object FontReports {
  val FONT_NAMES: List<String> get() = availableFontFamilies().map { it.replace(' ', '_') }

  /** Accepts the given names, reading spaces as underscores; reports any other. */
  fun createReporter(names: Collection<String>): SettingReporter = SettingReporter { value ->
    if (value.toString().replace(' ', '_') in names) null else "Unknown font '$value'"
  }
}
