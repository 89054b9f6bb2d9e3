/*
 * Registers the DocumentConfigEntryEntity and BrokenDocumentConfigEntry entity types with
 * rhizomedb through the EntityTypeProvider hook.
 */
package fleet.frontend.run.impl.config

import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.impl.EntityTypeProvider

object RunConfigFileParsingEntityTypeProvider : EntityTypeProvider {
  override fun getEntityTypes(): List<EntityType<*>> {
    return listOf(
      DocumentConfigEntryEntity,
      BrokenDocumentConfigEntry
    )
  }
}
