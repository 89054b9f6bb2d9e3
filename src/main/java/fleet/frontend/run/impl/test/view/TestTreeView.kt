package fleet.frontend.run.impl.test.view

import fleet.common.run.api.output.EntityWithOutput
import fleet.common.run.api.test.TestNodeEntity
import fleet.common.run.api.test.TestTreeEntity
import fleet.compose.foundation.DataKey
import fleet.kernel.plugins.PluginScope
import fleet.protocol.run.SourceLocation
import fleet.protocol.run.TaskType
import noria.NoriaContext
import noria.StateCell
import noria.model.ActionRegistrar
import noria.model.components.TreePath

val selectedTestNodes = DataKey<List<TestNodeEntity>>("selectedTestNodes")

val rerunWithDebug = DataKey<Boolean>("rerunWithDebug")

/** The filters the header offers. */
data class TestFiltersState(val showPassed: Boolean = true)

internal fun NoriaContext.header(testTrees: List<TestTreeEntity>, testFiltersState: StateCell<TestFiltersState>): Unit = TODO("issue 7: test results")

internal fun toTestTreePath(entity: EntityWithOutput): TreePath = TODO("issue 7: test results")

internal fun viewLocation(node: TestNodeEntity): SourceLocation? = TODO("issue 7: test results")

internal fun contextActionsForTaskTypes(registrar: ActionRegistrar, pluginScope: PluginScope, taskTypes: Set<TaskType>): Unit = TODO("issue 7: test results")
