/*
 * Tests how test nodes and test trees are drawn in the run tool. node and tree create the entities
 * inside a change block. drawn renders one node with the renderer chosen for its tree's task type
 * and lists each element by its text, or by its kind when the text is empty. The second test
 * renders a whole tree view for the run tab from saved expanded and selected state. It then checks
 * the focus data, the rerun action and the "Hide passed" filter.
 */
package fleet.frontend.run

import fleet.api.FileAddress
import fleet.common.run.api.RunRequests
import fleet.common.run.api.RunTask
import fleet.common.run.api.test.TestNodeEntity
import fleet.common.run.api.test.TestTreeEntity
import fleet.common.run.api.test.TestingState
import fleet.compose.foundation.FocusDataContext
import fleet.compose.theme.components.ItemCellColors
import fleet.compose.theme.components.UiText
import fleet.compose.theme.text.TextMatching
import fleet.frontend.navigation.NavigationDataKeys
import fleet.frontend.run.impl.RunTabEntity
import fleet.frontend.run.impl.test.TestNodeRenderer
import fleet.frontend.run.impl.test.renderer
import fleet.frontend.run.impl.test.testNodeRenderer
import fleet.frontend.run.impl.test.view.renderTestTrees
import fleet.frontend.run.impl.test.view.rerunWithDebug
import fleet.frontend.run.impl.test.view.selectedTestNodes
import fleet.kernel.ChangeScope
import fleet.kernel.change
import fleet.kernel.uid
import fleet.protocol.run.SourceLocation
import fleet.protocol.run.TaskType
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import noria.Memory
import noria.NoriaContext
import noria.UiNode
import noria.ValueCell
import noria.model.ActionRegistrar
import noria.render
import noria.ui.components.tree.TreeItemOpts

/**
 * Duration, parent and location default to null, which the tests use for nodes without them.
 */
private fun ChangeScope.node(tree: TestTreeEntity, title: String, status: TestingState, duration: Long? = null, parent: TestNodeEntity? = null,
                             location: SourceLocation? = null) = new(TestNodeEntity) {
  it[TestNodeEntity.TitleAttr] = title
  it[TestNodeEntity.StatusAttr] = status
  it[TestNodeEntity.DurationAttr] = duration
  it[TestNodeEntity.TreeAttr] = tree
  it[TestNodeEntity.ParentAttr] = parent
  it[TestNodeEntity.LocationAttr] = location
}

/**
 * Trees made here have debug off; the debug flag checked later comes from the started run.
 */
private fun ChangeScope.tree(type: String) = new(TestTreeEntity) { it[TestTreeEntity.RunTaskAttr] = RunTask(TaskType(type), false) }

/**
 * drop(1) skips the root of the rendered tree. Icons have empty text, so they are listed by kind,
 * such as "testPassed".
 */
private fun drawn(node: TestNodeEntity) =
  render { with(node.renderer()) { renderTestTreeNode(ItemCellColors("text", "secondary"), TreeItemOpts(TextMatching.Matcher("")), node) } }
    .all().drop(1).map { it.text.ifEmpty { it.kind } }.toList()

private fun UiNode.texts() = all().filter { it.kind == "text" }.map { it.text }.toList()

class TestResultsTest {
  @Test
  fun `nodes show state, title and inferred duration, by their task type's renderer`() = withHost { host ->
    val custom = object : TestNodeRenderer {
      override fun NoriaContext.renderTitle(node: TestNodeEntity, opts: TreeItemOpts, colors: ItemCellColors) = UiText("custom ${node.title}")
    }
    // "custom" trees get this renderer, while "junit" trees keep the default one.
    host.contributions.testNodeRenderer(TaskType("custom"), custom)
    val (suite, children) = change {
      val tree = tree("junit")
      val suite = node(tree, "Suite", TestingState.FAILED)
      suite to listOf(node(tree, "passes", TestingState.SUCCEED, 1500, suite), node(tree, "fails", TestingState.FAILED, 500, suite),
                      node(tree, "skipped", TestingState.SKIPPED, parent = suite), node(tree, "stopped", TestingState.STOPPED, parent = suite),
                      node(tree, "waits", TestingState.NOT_STARTED, parent = suite), node(tree, "runs", TestingState.RUNNING, parent = suite),
                      node(tree("custom"), "other", TestingState.SUCCEED, 20))
    }
    // Suite has no duration of its own. The expected "2s" equals the 1500 ms plus 500 ms of its
    // timed children.
    assertEquals(listOf("testError", "Suite", "2s"), drawn(suite))
    // 1500 is shown as "1.5s", 500 as "500ms" and 20 as "20ms". Nodes without a duration show only
    // an icon and a title. RUNNING shows a spinner instead of an icon.
    assertEquals(listOf(listOf("testPassed", "passes", "1.5s"), listOf("testError", "fails", "500ms"), listOf("testIgnored", "skipped"),
                        listOf("testCancelled", "stopped"), listOf("testNotRun", "waits"), listOf("spinner", "runs"),
                        listOf("testPassed", "custom other", "20ms")), children.map(::drawn))
  }

  @Test
  fun `the tree view shows header and tree, focus data, actions and keeps its state`() = withHost { host ->
    val file = SourceLocation(FileAddress(host.path("ATest.kt").toString()), 4)
    // Starting the run in debug is why rerunWithDebug is expected to be true.
    host.startRun(TaskType("junit"), debug = true)
    val (suite, passes) = change {
      val tree = tree("junit")
      val suite = node(tree, "Suite", TestingState.FAILED)
      listOf(suite, node(tree, "passes", TestingState.SUCCEED, 1, suite, file), node(tree, "fails", TestingState.FAILED, 2, suite))
    }
    host.settle()
    // Suite is saved as expanded and passes as selected, along with an id "gone" that matches no
    // node.
    val saved = ValueCell<JsonElement?>(buildJsonObject {
      putJsonArray("expanded") { add(buildJsonObject { put("id", suite.uid.id) }) }
      putJsonArray("selected") { add(buildJsonObject { put("id", passes.uid.id) }); add(buildJsonObject { put("id", "gone") }) }
    })
    val savedBefore = saved.read()
    val memory = Memory()
    // Reusing one Memory keeps the view's state between renders.
    val view = { render(memory) { renderTestTrees(RunTabEntity.all().single(), listOf(suite.tree), saved) } }
    val shown = view()
    // Filtering on a leading letter drops durations such as "1ms", leaving the titles.
    assertEquals(listOf("Suite", "passes", "fails"), shown.texts().filter { it.first().isLetter() })
    // After rendering, the saved state is the same except that the entry for "gone" is dropped.
    assertEquals(savedBefore.toString().replace(""",{"id":"gone"}""", ""), saved.read().toString())
    // The focusData node's payload fills a fresh context, as focus handling would.
    val focus = FocusDataContext().also { (shown.all().single { it.kind == "focusData" }.payload as (FocusDataContext) -> Unit)(it) }
    assertEquals(listOf(passes), focus[selectedTestNodes])
    assertEquals(true, focus[rerunWithDebug])
    assertEquals(listOf(file), focus[NavigationDataKeys.navigationData]!!.locations())
    val actions = ActionRegistrar().also { (shown.all().single { it.kind == "actions" }.payload as (ActionRegistrar) -> Unit)(it) }
    // Exactly one action is registered, named after the task type.
    assertEquals(setOf("Rerun junit"), actions.actions.keys)
    RunRequests.requested.clear()
    actions.actions.getValue("Rerun junit")(focus)
    // The pause lets the rerun request land before it is read.
    Thread.sleep(200)
    assertEquals(listOf(Triple(TaskType("junit"), listOf(passes), true)), RunRequests.requested.toList())
    shown.find("Hide passed")!!.onClick!!()
    // After "Hide passed", the passed node disappears from a new render.
    assertEquals(listOf("Suite", "fails"), view().texts().filter { it.first().isLetter() })
  }
}
