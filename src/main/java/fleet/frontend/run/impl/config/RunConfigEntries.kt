/*
 * Stores what commitRunConfig found in a run-config document: one entity per configuration object,
 * either valid with its type or broken with a reason, each tied to its document through transient
 * attributes. Each commit deletes that document's previous entries before classifying the new
 * configurations, so the entities always reflect the latest commit only.
 */
package fleet.frontend.run.impl.config

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import fleet.common.run.impl.RunConfigDocumentEntity
import fleet.kernel.ChangeScope
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/** A configuration of a run-config document that fits the descriptor. */
data class DocumentConfigEntryEntity(override val eid: Int) : Entity {
  val document: RunConfigDocumentEntity by DocumentAttr
  val type: String by TypeAttr
  val configuration: JsonObject by ConfigurationAttr

  companion object : EntityType<DocumentConfigEntryEntity>(DocumentConfigEntryEntity::class, ::DocumentConfigEntryEntity) {
    val DocumentAttr = requiredTransient<RunConfigDocumentEntity>("document")
    val TypeAttr = requiredTransient<String>("type")
    val ConfigurationAttr = requiredTransient<JsonObject>("configuration")
  }
}

/** A configuration of a run-config document that does not fit the descriptor, and why. */
data class BrokenDocumentConfigEntry(override val eid: Int) : Entity {
  val document: RunConfigDocumentEntity by DocumentAttr
  val configuration: JsonObject by ConfigurationAttr
  val reason: String by ReasonAttr

  companion object : EntityType<BrokenDocumentConfigEntry>(BrokenDocumentConfigEntry::class, ::BrokenDocumentConfigEntry) {
    val DocumentAttr = requiredTransient<RunConfigDocumentEntity>("document")
    val ConfigurationAttr = requiredTransient<JsonObject>("configuration")
    val ReasonAttr = requiredTransient<String>("reason")
  }
}

/**
 * Replaces the entries of [document] with one per configuration: valid when its type is a case of
 * the descriptor and every required element of that case is present, broken otherwise.
 */
internal fun ChangeScope.commitRunConfig(
  descriptor: SerialDescriptor,
  document: RunConfigDocumentEntity,
  name: String?,
  configurations: List<JsonObject>,
) {
  // Deleting first keeps repeated commits for the same document from piling up. Entries of other
  // documents are left alone.
  DocumentConfigEntryEntity.all().filter { it.document == document }.forEach(::delete)
  BrokenDocumentConfigEntry.all().filter { it.document == document }.forEach(::delete)
  // Walks from the "configurations" property to the descriptor of a list item, then to its element
  // 1, whose element names are the configuration type names.
  val cases = descriptor.getElementDescriptor(descriptor.getElementIndex("configurations"))
    .getElementDescriptor(0)
    .getElementDescriptor(1)
  for (configuration in configurations) {
    // The type counts only when it is a JSON string. A number, or a JSON null, gives null and the
    // "Missing configuration type" reason.
    val type = (configuration["type"] as? JsonPrimitive)?.takeIf { it.isString }?.content
    // getElementIndex returns UNKNOWN_NAME for a type that is not a case, and a null type is
    // mapped to the same value.
    val caseIndex = type?.let(cases::getElementIndex) ?: CompositeDecoder.UNKNOWN_NAME
    // Lists every non-optional property of the case that the object lacks. With ExampleTask,
    // program has no default and arguments does, so {"type":"example"} gives ["program"].
    val missing = if (caseIndex == CompositeDecoder.UNKNOWN_NAME) emptyList() else cases.getElementDescriptor(caseIndex).let { case ->
      (0 until case.elementsCount).filter { !case.isElementOptional(it) }.map(case::getElementName).filter { it !in configuration }
    }
    // The checks run in order and only the first failing one gives the reason, so an unknown type
    // is never also reported for missing properties.
    val reason = when {
      type == null -> "Missing configuration type"
      caseIndex == CompositeDecoder.UNKNOWN_NAME -> "Unknown configuration type '$type'"
      missing.isNotEmpty() -> "Missing required properties: ${missing.joinToString()}"
      else -> null
    }
    if (reason == null) {
      new(DocumentConfigEntryEntity) {
        it[DocumentConfigEntryEntity.DocumentAttr] = document
        // reason is null only when the type was found as a case, so type is set here.
        it[DocumentConfigEntryEntity.TypeAttr] = type!!
        it[DocumentConfigEntryEntity.ConfigurationAttr] = configuration
      }
    }
    else {
      new(BrokenDocumentConfigEntry) {
        it[BrokenDocumentConfigEntry.DocumentAttr] = document
        it[BrokenDocumentConfigEntry.ConfigurationAttr] = configuration
        it[BrokenDocumentConfigEntry.ReasonAttr] = reason
      }
    }
  }
}
