/*
 * Supplies a default value for a run configuration property and offers no completion items. It
 * reads the task type named by the enclosing configuration, finds that task's entity, and returns
 * the default its schema declares for the property's key.
 */
package fleet.frontend.run.impl.config

import com.jetbrains.rhizomedb.entity
import fleet.frontend.run.api.RunTaskEntity
import fleet.schema.common.api.ConfigZipper
import fleet.schema.common.api.asString
import fleet.schema.common.api.get
import fleet.schema.common.api.toConfigZipper
import fleet.schema.frontend.api.ConfigSchemaCompletionItem
import fleet.schema.frontend.api.ConfigSchemaCompletionProvider
import fleet.schema.frontend.api.ConfigSchemaLocation
import fleet.protocol.run.TaskType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

object RunConfigDefaultsProvider : ConfigSchemaCompletionProvider {
  override fun provideCompletion(location: ConfigSchemaLocation): Flow<ConfigSchemaCompletionItem> = emptyFlow()

  // Default value declared by the schema of the enclosing configuration's task type for this property
  override fun provideDefaultValue(zip: ConfigZipper): ConfigZipper? {
    // zip is the property's value node: its parent is the key/value entry and that entry's parent
    // is the configuration map; any missing link means no default.
    val taskType = zip.parent?.parent?.get("type")?.asString() ?: return null
    // The entry's first child is its key, so this is the property name looked up in the schema
    // defaults.
    val propertyName = zip.parent?.childAt(0)?.asString() ?: return null
    val runTask = RunTaskEntity.taskTypeAttr.entity(TaskType(taskType)) ?: return null
    // A task whose schema declares no default for this key yields null as well.
    val value = runTask.runTaskData.value.schema.value.defaultValues[propertyName] ?: return null
    return value.toConfigZipper(null)
  }
}
