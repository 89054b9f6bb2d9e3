/*
 * Checks the terminal settings that loading the plug-in registers, and how their UI behaves. The
 * helpers find a registered setting by its presentable name in the host's single registrar. They
 * render that setting's UI against a settings file location, with an empty-text matcher and a null
 * value cell. They also create a settings.json location preloaded with terminal profiles. The
 * tests then inspect the rendered node tree, click dropdown items or links, and read values back
 * from the location or from Navigation.opened.
 */
package fleet.frontend.run

import fleet.common.settings.SettingsFileLocation
import fleet.compose.theme.text.TextMatching
import fleet.compose.theme.text.availableFontFamilies
import fleet.frontend.editor.EditorRenderingSettingsKeys
import fleet.frontend.layout.WindowEntity
import fleet.frontend.navigation.Navigation
import fleet.frontend.settings.RegisteredSetting
import fleet.frontend.settings.SettingsGroups
import fleet.frontend.ui.layout.window.localWindowEntity
import fleet.host.Host
import fleet.navigation.frontend.api.Profile
import fleet.frontend.run.impl.terminal.*
import kotlin.io.path.writeText
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import noria.Locals
import noria.ValueCell
import noria.render

class TerminalSettingsTest {
  /**
   * Both single calls fail if there is no match or more than one, so each label must name exactly
   * one setting.
   */
  private fun Host.setting(label: String): RegisteredSetting = settings.single().settings.single { it.ui?.presentableName == label }

  private fun Host.renderSetting(label: String, location: SettingsFileLocation) =
    render { assertNotNull(setting(label).ui?.renderer)(this, location, TextMatching.Matcher(""), ValueCell(null)) }

  /**
   * Each name becomes a Profile stored under terminalProfileSettingsKey in this location.
   */
  private fun Host.settingsFile(vararg profiles: String) = SettingsFileLocation(path("settings.json")).apply {
    set(terminalProfileSettingsKey, profiles.map { Profile(it) })
  }

  @Test
  fun `loading registers every terminal setting with its UI and the group order`() = withHost { host ->
    val registrar = host.settings.single()
    // 22 settings are registered; 13 of them have a UI, and every UI is in the terminal group.
    assertEquals(22, registrar.settings.size)
    val uis = registrar.settings.mapNotNull { it.ui }
    assertEquals(13, uis.size)
    assertEquals(listOf(SettingsGroups.terminal), uis.map { it.group }.distinct())
    // The negative priorities are expected on the profiles setting and the default profile
    // setting.
    assertEquals(-10, host.setting("Terminal profiles").ui!!.priority)
    assertEquals(-5, host.setting("Default profile").ui!!.priority)
    assertNotNull(host.setting("Font").reporter)
    // The terminal group is ordered by these 11 keys.
    assertEquals(listOf(terminalFontFamily, terminalFontSize, terminalLineSpacing, terminalCaretShape, terminalCmdKMagic,
                        terminalUseMacOptionAsMeta, terminalEnableFocusEditorOnEsc, terminalCopyOnSelection, terminalBell,
                        launchTerminalOnOpen, terminalShellIntegration), registrar.groupOrders[SettingsGroups.terminal])
    // The terminal font size and line spacing default to the editor's values.
    assertEquals(EditorRenderingSettingsKeys.fontSize.defaultValue, terminalFontSize.defaultValue)
    assertEquals(EditorRenderingSettingsKeys.lineSpacing.defaultValue, terminalLineSpacing.defaultValue)
  }

  @Test
  fun `choosing a font in the drop-down sets the terminal font`() = withHost { host ->
    val location = host.settingsFile()
    val dropdown = host.renderSetting("Font", location).all().single { it.kind == "dropdown" }
    // The available font families come first, and the option to use the editor font comes last.
    assertEquals(availableFontFamilies() + "Same as in the editor", dropdown.children.map { it.text })
    dropdown.children.first().onClick!!()
    assertEquals(availableFontFamilies().first(), location.get(terminalFontFamily))
    // Picking a terminal font writes only the terminal key; the editor font keeps its default.
    assertEquals(EditorRenderingSettingsKeys.fontFamily.defaultValue, location.get(EditorRenderingSettingsKeys.fontFamily))
  }

  @Test
  fun `the font reporter accepts listed fonts and the editor option only`() = withHost { host ->
    val reporter = host.setting("Font").reporter!!
    // The reporter returns null for an accepted value and a message for any other.
    assertNull(reporter.report(availableFontFamilies().first()))
    assertNull(reporter.report("Same as in the editor"))
    assertEquals("Unknown font 'No Such Font'", reporter.report("No Such Font"))
  }

  @Test
  fun `default profile options are system then the profiles by name`() = withHost { host ->
    val location = host.settingsFile("zsh", "bash")
    // The profiles are stored as "zsh", "bash" but listed after "system" sorted by name. The
    // dropdown shows the same order.
    assertEquals(listOf("system", "bash", "zsh"), host.setting("Default profile").ui!!.optionsNames!!(location).values.toList())
    val dropdown = host.renderSetting("Default profile", location).all().single { it.kind == "dropdown" }
    assertEquals(listOf("system", "bash", "zsh"), dropdown.children.map { it.text })
  }

  @Test
  fun `the terminal profiles link opens the settings file at the profiles setting`() = withHost { host ->
    val location = host.settingsFile("bash")
    // The window put in Locals is the one the navigation is expected to target.
    Locals.values[localWindowEntity] = WindowEntity("main")
    Navigation.opened.clear()
    host.renderSetting("Terminal profiles", location).all().single { it.kind == "link" }.onClick!!()
    val deadline = System.currentTimeMillis() + 5000
    // Polls every 10 ms for at most 5 s, because the link's navigation can finish after onClick
    // returns.
    while (Navigation.opened.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(10)
    val (opened, opts) = Navigation.opened.single()
    assertEquals(location.file.toString(), opened.file.path)
    assertEquals(2, opened.line)
    assertEquals(WindowEntity("main"), opts.window)
  }
}
