// Stand-in for the host IDE's documents: an entity holding a text and the file it was opened from.
package fleet.common.document

import andel.text.Text
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import fleet.api.FileAddress

data class DocumentEntity(override val eid: Int) : Entity {
  val text: Text by TextAttr
  val fileAddress: FileAddress by FileAddressAttr

  companion object : EntityType<DocumentEntity>(DocumentEntity::class, ::DocumentEntity) {
    val TextAttr = requiredTransient<Text>("text")
    val FileAddressAttr = requiredTransient<FileAddress>("fileAddress")
  }
}

class DocumentFileEntity(val fileAddress: FileAddress)

val DocumentEntity.documentFileEntity: DocumentFileEntity? get() = DocumentFileEntity(fileAddress)
