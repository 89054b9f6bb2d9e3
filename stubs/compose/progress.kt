// Stand-in for the host IDE's theme components: a spinner.
package fleet.compose.theme.components.progressIndicators

import noria.NoriaContext
import noria.UiNode

fun NoriaContext.ProgressSpinner() {
  add(UiNode("spinner"))
}
