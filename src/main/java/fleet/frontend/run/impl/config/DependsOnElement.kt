/*
 * Makes a dependsOn entry serialize as a bare JSON string, while its descriptor carries a
 * ConfigSchema annotation naming RunConfigurationDependsOnElementKind, so schema tooling can
 * attach completion to these strings.
 */
package fleet.frontend.run.impl.config

import fleet.schema.protocol.ConfigSchema
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/** One name in a configuration's dependsOn list; its descriptor carries the kind its completion is registered on. */
@Serializable(with = DependsOnElement.Serializer::class)
internal data class DependsOnElement(val name: String) {
  /**
   * buildSerialDescriptor with a PrimitiveKind needs this opt-in.
   */
  @OptIn(InternalSerializationApi::class)
  internal object Serializer : KSerializer<DependsOnElement> {
    override val descriptor: SerialDescriptor = buildSerialDescriptor("DependsOnElement", PrimitiveKind.STRING) {
      // The descriptor's annotation list is the only place the kind is recorded.
      annotations = listOf(ConfigSchema(RunConfigurationDependsOnElementKind::class))
    }

    /**
     * Encoding and decoding round-trip just the name string.
     */
    override fun serialize(encoder: Encoder, value: DependsOnElement) = encoder.encodeString(value.name)

    override fun deserialize(decoder: Decoder): DependsOnElement = DependsOnElement(decoder.decodeString())
  }
}
