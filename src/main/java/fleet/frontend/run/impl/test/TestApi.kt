package fleet.frontend.run.impl.test

import com.jetbrains.rhizomedb.entity
import fleet.common.run.api.test.TestNodeEntity
import fleet.kernel.plugins.ContributionScope
import fleet.protocol.run.TaskType

/**
 * The task type is a unique key, so at most one renderer is stored per task type.
 */
fun ContributionScope.testNodeRenderer(taskType: TaskType, renderer: TestNodeRenderer) {
  new_(TestNodeRendererEntity) {
    it[TestNodeRendererEntity.TaskTypeAttr] = taskType
    it[TestNodeRendererEntity.RendererAttr] = renderer
  }
}

/**
 * Null when no renderer is registered for this task type.
 */
private fun getTestNodeRenderer(taskType: TaskType): TestNodeRenderer? =
  entity(TestNodeRendererEntity.TaskTypeAttr, taskType)?.renderer

/**
 * Task types without a registered renderer fall back to DefaultTestNodeRenderer.
 */
internal fun TestNodeEntity.renderer(): TestNodeRenderer = getTestNodeRenderer(tree.runTask.type) ?: DefaultTestNodeRenderer

// Without an own duration, the node reports the sum of its children's durations, or null if none of them has one.
internal fun TestNodeEntity.getInferredDuration(): Long? = duration
                                                           ?: childNodes.mapNotNull { it.getInferredDuration() }.takeIf { it.isNotEmpty() }
                                                               ?.sum()
