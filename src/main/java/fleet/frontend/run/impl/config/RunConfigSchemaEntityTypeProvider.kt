/*
 * Registers the RunConfigSchemaEntity type with rhizomedb through the EntityTypeProvider hook.
 */
package fleet.frontend.run.impl.config

import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.impl.EntityTypeProvider

object RunConfigSchemaEntityTypeProvider : EntityTypeProvider {
  override fun getEntityTypes(): List<EntityType<*>> {
    return listOf(RunConfigSchemaEntity)
  }
}
