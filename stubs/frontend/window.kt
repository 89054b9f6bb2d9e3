// Stand-in for the host IDE's window local.
package fleet.frontend.ui.layout.window

import fleet.frontend.layout.WindowEntity
import noria.Local

val localWindowEntity = Local<WindowEntity>("window")
