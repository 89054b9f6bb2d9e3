package fleet.frontend.run.impl.test.view

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import fleet.common.run.api.output.EntityWithOutput
import fleet.common.run.api.test.TestTreeEntity
import noria.NoriaContext
import noria.StateCell
import noria.ui.components.tree.TreeModel
import noria.ui.components.tree.treeView

internal class TestTreeViewKtRenderTestTrees33(public val testTrees: List<TestTreeEntity>, public val testFiltersState: StateCell<TestFiltersState>, public val treeModel: TreeModel<EntityWithOutput>, public val focusRequester: FocusRequester) : Function1<ColumnScope, Unit> {
  /**
   * The header is laid out above the tree in the column.
   */
  public override operator fun invoke(column: ColumnScope) {
    (column as NoriaContext).header(testTrees, testFiltersState)
    (column as NoriaContext).treeView<EntityWithOutput>(treeModel, modifier = Modifier.fillMaxHeight().focusRequester(focusRequester))
  }
}
