/*
 * Stores the run configuration schema as a required set of key strings plus a required transient
 * descriptor holder. The companion reads the descriptor from the first stored entity.
 */
package fleet.frontend.run.impl.config

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import fleet.schema.common.api.internal.DescriptorHolder
import kotlinx.serialization.builtins.SetSerializer
import kotlinx.serialization.builtins.serializer

data class RunConfigSchemaEntity(override val eid: Int) : Entity {
  val keys: Set<String> by KeysAttr
  val descriptorHolder: DescriptorHolder by DescriptorHolderAttr

  companion object : EntityType<RunConfigSchemaEntity>(RunConfigSchemaEntity::class, ::RunConfigSchemaEntity) {
    val KeysAttr = requiredValue("keys", SetSerializer(String.serializer()))
    val DescriptorHolderAttr = requiredTransient<DescriptorHolder>("descriptorHolder")

    /**
     * Null when no such entity exists; if several exist, whichever all() lists first is used.
     */
    val descriptor: DescriptorHolder? get() = all().firstOrNull()?.descriptorHolder
  }
}
