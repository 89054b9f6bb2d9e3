/*
 * Renders the test results of a run tab and keeps their UI state across renders. renderTestTrees
 * restores the expanded and selected tree paths from JSON of entity UIDs and builds a TreeModel
 * whose nodes are filtered by TestFiltersState. It publishes focus data and registers
 * per-task-type rerun actions, then writes the current paths back as JSON. The two DataKeys below
 * connect the focus data that TestTreeFocusData puts with the values contextActionsForTaskTypes
 * reads back.
 */
package fleet.frontend.run.impl.test.view

import androidx.compose.foundation.layout.Column
import androidx.compose.ui.focus.FocusRequester
import fleet.common.run.api.output.EntityWithOutput
import fleet.common.run.api.requestRerun
import fleet.common.run.api.test.TestNodeEntity
import fleet.common.run.api.test.TestTreeEntity
import fleet.common.run.api.test.TestingState
import fleet.compose.foundation.DataKey
import fleet.compose.foundation.focusData
import fleet.frontend.localPluginScope
import fleet.frontend.run.impl.RunTabEntity
import fleet.frontend.run.impl.test.renderer
import fleet.kernel.plugins.PluginScope
import fleet.kernel.uid
import fleet.protocol.run.SourceLocation
import fleet.protocol.run.TaskType
import fleet.util.UID
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import noria.NoriaContext
import noria.StateCell
import noria.ValueCell
import noria.memo
import noria.model.ActionRegistrar
import noria.model.actions
import noria.model.components.TreePath
import noria.ui.components.tree.TreeModel
import noria.ui.text.Link

/**
 * TestTreeFocusData puts the selected nodes under this key, and the rerun action reads them,
 * defaulting to an empty list.
 */
val selectedTestNodes = DataKey<List<TestNodeEntity>>("selectedTestNodes")

val rerunWithDebug = DataKey<Boolean>("rerunWithDebug")

/** The filters the header offers. */
data class TestFiltersState(val showPassed: Boolean = true)

/**
 * The test results of [tab]: the header with its filters above the tree of [testTrees], focus data
 * and context actions for the selected nodes, and the tree's expanded and selected nodes kept in
 * [savedState] as JSON of entity UIDs.
 */
internal fun NoriaContext.renderTestTrees(
  tab: RunTabEntity,
  testTrees: List<TestTreeEntity>,
  savedState: StateCell<JsonElement?>,
  navigateRequiresSmartMode: Boolean = true,
) {
  val uidSerializer = UID.serializer()
  val restore = JsonToTestTreePath(uidSerializer)
  // A missing key, or saved state that is not a JsonObject, gives an empty set. UIDs that no
  // longer resolve are dropped, so saved [u1, u2] with u2 deleted restores a single path.
  fun restored(key: String) = (savedState.read() as? JsonObject)?.get(key)?.jsonArray.orEmpty().mapNotNull(restore).toSet()
  // Wrapped in memo, so the restore creates the cell once and the write at the end of every render
  // does not reset it.
  val expanded = memo { ValueCell(restored("expanded")) }
  val selection = memo { ValueCell(restored("selected")) }
  val testFiltersState = memo { ValueCell(TestFiltersState()) }
  val showPassed = testFiltersState.read().showPassed
  // With showPassed false, nodes whose status is SUCCEED are removed at the root and in every
  // child list, so anything below a passed node is hidden as well.
  fun shown(nodes: List<TestNodeEntity>) = nodes.filter { showPassed || it.status != TestingState.SUCCEED }
  val treeModel = TreeModel<EntityWithOutput>(shown(testTrees.flatMap { it.rootNodes }), { shown((it as TestNodeEntity).childNodes) }, expanded, selection) { colors, opts, node ->
    with((node as TestNodeEntity).renderer()) { renderTestTreeNode(colors, opts, node) }
  }
  // Each selection is a TreePath from the root, so its last element is the selected node itself.
  focusData(TestTreeFocusData(selection.read().map { it.nodes.last() as TestNodeEntity }, tab, navigateRequiresSmartMode))
  actions(TestTreeContextActions(localPluginScope.current, testTrees.map { it.runTask.type }.toSet()))
  Column(content = TestTreeContent(testTrees, testFiltersState, treeModel, memo { FocusRequester() }))
  val uidToJson = UidToJson(uidSerializer)
  // Rewritten on every render under the same "expanded" and "selected" keys that restored reads,
  // so a later restore sees the latest tree state.
  savedState.write(JsonObject(mapOf(
    "expanded" to JsonArray(expanded.read().map { uidToJson((it.nodes.last() as EntityWithOutput).uid) }),
    "selected" to JsonArray(selection.read().map { uidToJson((it.nodes.last() as EntityWithOutput).uid) }),
  )))
}

/** The filter toggle above the tree. */
internal fun NoriaContext.header(testTrees: List<TestTreeEntity>, testFiltersState: StateCell<TestFiltersState>) {
  val state = testFiltersState.read()
  // The label names the action the click performs, and the click writes a copy with the flag
  // flipped.
  Link(if (state.showPassed) "Hide passed" else "Show passed") { testFiltersState.write(state.copy(showPassed = !state.showPassed)) }
}

/** The path from the root node of its tree to [entity]. */
internal fun toTestTreePath(entity: EntityWithOutput): TreePath =
  TreePath(generateSequence(entity as TestNodeEntity) { it.parent }.toList().asReversed())

internal fun viewLocation(node: TestNodeEntity): SourceLocation? = node.location

/** Rerun of the selected nodes for each task type, with debug as the focus data's [rerunWithDebug] says. */
internal fun contextActionsForTaskTypes(registrar: ActionRegistrar, pluginScope: PluginScope, taskTypes: Set<TaskType>) {
  for (taskType in taskTypes) {
    // One action per distinct task type, titled with the type's id; the set passed in already
    // removes duplicate types.
    registrar.action("Rerun ${taskType.id}") { focusData ->
      val nodes = focusData[selectedTestNodes].orEmpty()
      // A missing debug flag means a plain rerun. The request runs in a coroutine of the plugin
      // scope, so the action returns without waiting for it.
      pluginScope.launch { requestRerun(taskType, nodes, focusData[rerunWithDebug] ?: false) }
    }
  }
}
