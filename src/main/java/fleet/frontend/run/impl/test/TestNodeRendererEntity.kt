/*
 * Maps each task type to one renderer, and the unique index on the type means a lookup finds at
 * most one entry.
 */
package fleet.frontend.run.impl.test

import com.jetbrains.rhizomedb.Attributes
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.Indexing
import fleet.protocol.run.TaskType

data class TestNodeRendererEntity(override val eid: Int) : Entity {
  companion object : EntityType<TestNodeRendererEntity>(TestNodeRendererEntity::class, ::TestNodeRendererEntity) {
    val TaskTypeAttr: Required<TaskType> = requiredValue("taskType", TaskType.serializer(), indexing = Indexing.UNIQUE)

    /**
     * Transient: the renderer object is held as-is, with no serializer, unlike the task type.
     */
    val RendererAttr: Required<TestNodeRenderer> = requiredTransient("renderer")
  }

  val taskType: TaskType by TaskTypeAttr
  val renderer: TestNodeRenderer by RendererAttr
}
