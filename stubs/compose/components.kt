// Stand-in for the host IDE's theme components: icons, texts and cell colours, as text-tree nodes.
package fleet.compose.theme.components

import androidx.compose.ui.Modifier
import fleet.compose.theme.text.TextMatching
import fleet.frontend.icons.IconKey
import noria.NoriaContext
import noria.UiNode

data class ItemCellColors(val text: String, val secondaryText: String)

fun popupItemCellColors(selected: Boolean): ItemCellColors = ItemCellColors(if (selected) "selected" else "text", "secondary")

fun NoriaContext.Icon(key: IconKey) {
  add(UiNode("icon", key.name))
}

fun NoriaContext.UiText(text: String, color: String? = null, modifier: Modifier = Modifier, style: Any? = null, paragraphStyle: Any? = null) {
  add(UiNode("text", text))
}

fun buildStringWithMatcher(text: String, matcher: TextMatching.Matcher, color: String): String = text
