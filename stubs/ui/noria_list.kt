// Stand-in for the host IDE's UI toolkit: list views whose items can be chosen.
package noria.ui.components.list

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import fleet.compose.theme.components.ItemCellColors
import noria.NoriaContext
import noria.UiNode
import noria.model.Propagate

class ListItemOpts(val selected: Boolean)

class ListItem<T>(val key: Any, val value: T, val render: NoriaContext.(ListItemOpts) -> Unit)

class ListViewOptions(
  val requestFocus: Boolean = false,
  val selectFirstItem: Boolean = false,
  val cycleSelection: Boolean = false,
  val multiSelection: Boolean = false,
  val contentPadding: PaddingValues = PaddingValues(),
  val itemSpacing: Dp = 0.dp,
)

class ListModel<T>(val items: List<ListItem<T>>, val options: ListViewOptions, val onClick: (List<T>) -> Propagate)

fun <T> listModel(size: Int, options: ListViewOptions, onClick: (List<T>) -> Propagate, item: (Int) -> ListItem<T>): ListModel<T> =
  ListModel((0 until size).map(item), options, onClick)

fun defaultListItemSpacing(): Dp = 2.dp

val defaultConstrainingListCellModifier: Modifier = Modifier

fun NoriaContext.listView(model: ListModel<*>) = add(UiNode("list")) { renderItems(model) }

private fun <T> NoriaContext.renderItems(model: ListModel<T>) {
  model.items.forEachIndexed { index, item ->
    val selected = index == 0 && model.options.selectFirstItem
    add(UiNode("item", item.key.toString()) { model.onClick(listOf(item.value)) }) { item.render(this, ListItemOpts(selected)) }
  }
}

fun NoriaContext.defaultListCell(opts: ListItemOpts, colors: (Boolean) -> ItemCellColors, modifier: Modifier, content: NoriaContext.(ItemCellColors) -> Unit) {
  content(colors(opts.selected))
}
