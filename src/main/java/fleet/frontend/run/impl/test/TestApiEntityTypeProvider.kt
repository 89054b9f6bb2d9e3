/*
 * Supplies TestNodeRendererEntity as the only entity type this provider contributes.
 */
package fleet.frontend.run.impl.test

import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.impl.EntityTypeProvider

object TestApiEntityTypeProvider : EntityTypeProvider {
  override fun getEntityTypes(): List<EntityType<*>> = listOf(TestNodeRendererEntity)
}
