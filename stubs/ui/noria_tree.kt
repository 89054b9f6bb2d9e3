// Stand-in for the host IDE's UI toolkit: tree views.
package noria.ui.components.tree

import androidx.compose.ui.Modifier
import fleet.compose.theme.components.ItemCellColors
import fleet.compose.theme.text.TextMatching
import noria.NoriaContext
import noria.StateCell
import noria.UiNode
import noria.model.components.TreePath

class TreeItemOpts(val matcher: TextMatching.Matcher)

/** Roots, children, how a node is drawn, and the expanded paths, kept in [state]. */
class TreeModel<T>(
  val roots: List<T>,
  val children: (T) -> List<T>,
  val state: StateCell<Set<TreePath>>,
  val render: NoriaContext.(ItemCellColors, TreeItemOpts, T) -> Unit,
)

fun <T> NoriaContext.treeView(model: TreeModel<T>, modifier: Modifier = Modifier) {
  add(UiNode("tree")) { model.roots.forEach { renderNode(model, it) } }
}

private fun <T> NoriaContext.renderNode(model: TreeModel<T>, node: T) {
  add(UiNode("node")) {
    model.render(this, ItemCellColors("text", "secondary"), TreeItemOpts(TextMatching.Matcher("")), node)
    model.children(node).forEach { renderNode(model, it) }
  }
}
