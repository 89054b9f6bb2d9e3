/*
 * Lays out a test results column with the filter header first and the test tree below it, both
 * bound to the cells the caller passes in.
 */
package fleet.frontend.run.impl.test.view

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import fleet.common.run.api.output.EntityWithOutput
import fleet.common.run.api.test.TestTreeEntity
import noria.StateCell
import noria.ui.components.tree.TreeModel
import noria.ui.components.tree.treeView

internal class TestTreeContent(val testTrees: List<TestTreeEntity>, val testFiltersState: StateCell<TestFiltersState>, val treeModel: TreeModel<EntityWithOutput>, val focusRequester: FocusRequester) : Function1<ColumnScope, Unit> {
  /**
   * The header is laid out above the tree in the column.
   */
  override fun invoke(column: ColumnScope) {
    column.header(testTrees, testFiltersState)
    // The tree fills the column's remaining height. It takes the focus requester that
    // renderTestTrees memoizes, so focus requests keep reaching the same tree.
    column.treeView<EntityWithOutput>(treeModel, modifier = Modifier.fillMaxHeight().focusRequester(focusRequester))
  }
}
