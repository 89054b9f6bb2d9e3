// Stand-in for the host IDE's navigation: records what was opened and how.
package fleet.frontend.navigation

import fleet.compose.foundation.DataKey
import fleet.frontend.layout.ShowOpts
import fleet.protocol.run.SourceLocation

class NavigationData(val title: String, val requiresSmartMode: Boolean, val locations: () -> List<SourceLocation>)

object NavigationDataKeys {
  val navigationData = DataKey<NavigationData>("navigationData")
}

object Navigation {
  val opened = java.util.concurrent.CopyOnWriteArrayList<Pair<SourceLocation, ShowOpts>>()
}

fun navigate(location: SourceLocation, opts: ShowOpts) {
  Navigation.opened += location to opts
}
