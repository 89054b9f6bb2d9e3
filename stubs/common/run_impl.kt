// Stand-in for the host IDE's run tool core: run-config documents, their reading, the output buffer setting.
package fleet.common.run.impl

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import fleet.common.document.DocumentEntity
import fleet.common.settings.SettingsKey
import kotlinx.serialization.builtins.serializer

/** A document the host opened as a run configuration file. */
data class RunConfigDocumentEntity(override val eid: Int) : Entity {
  val document: DocumentEntity by DocumentAttr

  companion object : EntityType<RunConfigDocumentEntity>(RunConfigDocumentEntity::class, ::RunConfigDocumentEntity) {
    val DocumentAttr = requiredTransient<DocumentEntity>("document")
  }
}

val outputBufferLines = SettingsKey("run.outputBufferLines", Int.serializer()) { 10000 }
