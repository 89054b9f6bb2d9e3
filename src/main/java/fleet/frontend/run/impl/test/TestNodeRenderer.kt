/*
 * Draws one row of the test tree as a status indicator, the title and, when known, a duration.
 * Each part is an overridable default method. An implementation registered for a task type can
 * replace one part and keep the others.
 */
package fleet.frontend.run.impl.test

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fleet.common.run.api.test.TestNodeEntity
import fleet.common.run.api.test.TestingState
import fleet.compose.theme.components.Icon
import fleet.compose.theme.components.ItemCellColors
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.buildStringWithMatcher
import fleet.compose.theme.components.progressIndicators.ProgressSpinner
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.text.NoriaParagraphStyle
import fleet.frontend.icons.IconKeys
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import noria.NoriaContext
import noria.ui.components.tree.TreeItemOpts

interface TestNodeRenderer {

  /**
   * The call order sets the left-to-right layout: state first, then title, then duration.
   */
  @Composable
  fun NoriaContext.renderTestTreeNode(colors: ItemCellColors, opts: TreeItemOpts, node: TestNodeEntity) {
    renderTestingState(node)
    renderTitle(node, opts, colors)
    renderDuration(node, colors)
  }

  @Composable
  fun NoriaContext.renderTestingState(node: TestNodeEntity) {
    // Each TestingState maps to one indicator, and only RUNNING shows a progress spinner instead
    // of an icon.
    when (node.status) {
      TestingState.SUCCEED -> Icon(IconKeys.TestRunner.testPassed)
      TestingState.FAILED -> Icon(IconKeys.TestRunner.testError)
      TestingState.SKIPPED -> Icon(IconKeys.TestRunner.testIgnored)
      TestingState.STOPPED -> Icon(IconKeys.TestRunner.testCancelled)
      TestingState.NOT_STARTED -> Icon(IconKeys.TestRunner.testNotRun)
      TestingState.RUNNING -> ProgressSpinner()
    }
  }

  @Composable
  fun NoriaContext.renderTitle(node: TestNodeEntity, opts: TreeItemOpts, colors: ItemCellColors) {
    // The 4 dp gap separates the title from the state indicator drawn before it.
    Spacer(modifier = Modifier.width(4.dp))
    UiText(buildStringWithMatcher(text = node.title, matcher = opts.matcher, color = colors.text),
           style = TextStyleKeys.defaultMultiline,
           paragraphStyle = NoriaParagraphStyle.multiline)
  }

  @Composable
  fun NoriaContext.renderDuration(node: TestNodeEntity, colors: ItemCellColors) {
    // Without its own duration, a node sums its children's durations: children with 120 and 30 ms
    // plus one with none give 150. Nothing is drawn when no duration is found.
    val inferredDuration = node.getInferredDuration()
    if (inferredDuration != null) {
      Spacer(modifier = Modifier.width(4.dp))
      // Converting to a kotlin.time Duration lets its toString do the formatting, so 150 becomes
      // "150ms".
      UiText(inferredDuration.toDuration(DurationUnit.MILLISECONDS).toString(), color = colors.secondaryText)
    }
  }
}
