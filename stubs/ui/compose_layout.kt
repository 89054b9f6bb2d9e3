// Stand-in for the host IDE's UI toolkit fork: layouts that nest into the text tree.
package androidx.compose.foundation.layout

import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import noria.Memory
import noria.NoriaContext
import noria.UiNode

class BoxScope(node: UiNode, memory: Memory, path: String) : NoriaContext(node, memory, path) {
  fun Modifier.matchParentSize(): Modifier = this
}

class ColumnScope(node: UiNode, memory: Memory, path: String) : NoriaContext(node, memory, path)

class RowScope(node: UiNode, memory: Memory, path: String) : NoriaContext(node, memory, path)

fun NoriaContext.Box(modifier: Modifier = Modifier, propagateMinConstraints: Boolean = false, content: BoxScope.() -> Unit) {
  add(UiNode("box"), ::BoxScope, content)
}

fun NoriaContext.Column(modifier: Modifier = Modifier, content: ColumnScope.() -> Unit) {
  add(UiNode("column"), ::ColumnScope, content)
}

fun NoriaContext.Row(modifier: Modifier = Modifier, content: RowScope.() -> Unit) {
  add(UiNode("row"), ::RowScope, content)
}

fun NoriaContext.Spacer(modifier: Modifier = Modifier) {}

class PaddingValues(val vertical: Dp = 0.dp)

/**
 * These return the receiver unchanged, so padding and sizing have no effect, unlike Compose, where
 * each adds a layout modifier.
 */
fun Modifier.padding(horizontal: Dp = 0.dp, vertical: Dp = 0.dp): Modifier = this
fun Modifier.sizeIn(minWidth: Dp = 0.dp): Modifier = this
fun Modifier.width(width: Dp): Modifier = this
fun Modifier.fillMaxHeight(): Modifier = this
