package fleet.frontend.run.api

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.Indexing
import fleet.protocol.run.TaskType
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.JsonElement

/**
 * A run configuration type: the serializer whose elements are its properties, and the default value
 * of each property by name.
 */
class ConfigurationType(val serializer: KSerializer<*>, val defaultValues: Map<String, JsonElement> = emptyMap())

class RunTaskData(val schema: Lazy<ConfigurationType>)

/**
 * A run task type that a plug-in registered; the task type id is unique.
 */
data class RunTaskEntity(override val eid: Int) : Entity {
  val taskType: TaskType by taskTypeAttr
  val runTaskData: Lazy<RunTaskData> by runTaskDataAttr

  companion object : EntityType<RunTaskEntity>(RunTaskEntity::class, ::RunTaskEntity) {
    val taskTypeAttr = requiredValue("taskType", TaskType.serializer(), indexing = Indexing.UNIQUE)
    val runTaskDataAttr = requiredTransient<Lazy<RunTaskData>>("runTaskData")
  }
}
