// Stand-in for the host IDE's UI toolkit: tree views; children show when their parent is expanded.
package noria.ui.components.tree

import androidx.compose.ui.Modifier
import fleet.compose.theme.components.ItemCellColors
import fleet.compose.theme.text.TextMatching
import noria.NoriaContext
import noria.StateCell
import noria.UiNode
import noria.model.components.TreePath

class TreeItemOpts(val matcher: TextMatching.Matcher)

class TreeModel<T>(
  val roots: List<T>,
  val children: (T) -> List<T>,
  val expanded: StateCell<Set<TreePath>>,
  val selection: StateCell<Set<TreePath>>,
  val render: NoriaContext.(ItemCellColors, TreeItemOpts, T) -> Unit,
)

fun <T : Any> NoriaContext.treeView(model: TreeModel<T>, modifier: Modifier = Modifier) {
  add(UiNode("tree")) { model.roots.forEach { renderNode(model, TreePath(listOf(it)), it) } }
}

private fun <T : Any> NoriaContext.renderNode(model: TreeModel<T>, path: TreePath, node: T) {
  add(UiNode(if (path in model.selection.read()) "selected" else "node")) {
    model.render(this, ItemCellColors("text", "secondary"), TreeItemOpts(TextMatching.Matcher("")), node)
    if (path in model.expanded.read()) model.children(node).forEach { renderNode(model, TreePath(path.nodes + it), it) }
  }
}
