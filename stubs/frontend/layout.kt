// Stand-in for the host IDE's window layout: windows, tab groups, the last focused layout.
package fleet.frontend.layout

data class WindowEntity(val name: String)

data class TabGroup(val name: String)

class Panel(val active: TabGroup)

class FleetWindowLayoutEntity(val windowEntity: WindowEntity?, val mainPanel: Panel)

object Layouts {
  @Volatile
  var lastFocused: Any? = null
}

fun lastFocusedWindowLayout(): Any? = Layouts.lastFocused

fun FleetWindowLayoutEntity.window(): WindowEntity? = windowEntity

data class ShowOpts(val requestFocus: Boolean = false, val scrollToCaret: Boolean = false, val tabGroup: TabGroup? = null, val window: WindowEntity? = null)
