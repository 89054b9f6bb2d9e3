// Stand-in for the host IDE's schema protocol: kinds, the ConfigSchema annotation, sealed descriptors.
@file:OptIn(InternalSerializationApi::class)

package fleet.schema.protocol

import kotlin.reflect.KClass
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.descriptors.PolymorphicKind
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.buildSerialDescriptor

interface ConfigSchemaKind

interface ConfigSchema : Annotation {
  fun type(): Class<out ConfigSchemaKind>
  fun annotationType(): Class<out Annotation>

  interface IntRange : Annotation {
    fun min(): Int
    fun max(): Int
    fun annotationType(): Class<out Annotation>
  }

  interface FloatRange : Annotation {
    fun min(): Float
    fun max(): Float
    fun annotationType(): Class<out Annotation>
  }
}

private data class ConfigSchemaOf(val kind: KClass<out ConfigSchemaKind>) : ConfigSchema {
  override fun type(): Class<out ConfigSchemaKind> = kind.java
  override fun annotationType(): Class<out Annotation> = ConfigSchema::class.java
}

fun ConfigSchema(kind: KClass<out ConfigSchemaKind>): ConfigSchema = ConfigSchemaOf(kind)

class SealedSerialDescriptorBuilder(private val name: String) {
  var typeAnnotations: List<Annotation> = emptyList()
  var annotations: List<Annotation> = emptyList()
  private val cases = mutableListOf<SerialDescriptor>()

  fun case(name: String, block: ClassSerialDescriptorBuilder.() -> Unit) {
    cases += buildClassSerialDescriptor(name, builderAction = block)
  }

  fun build(): SerialDescriptor = buildSerialDescriptor(name, PolymorphicKind.SEALED) {
    element("type", String.serializer().descriptor, typeAnnotations)
    element("value", buildClassSerialDescriptor("$name.cases") {
      cases.forEach { element(it.serialName, it) }
    })
    annotations = this@SealedSerialDescriptorBuilder.annotations
  }
}

/** A descriptor whose element "type" names which of the [SealedSerialDescriptorBuilder.case]s the value takes. */
fun buildSealedSerialDescriptor(name: String, block: SealedSerialDescriptorBuilder.() -> Unit): SerialDescriptor =
  SealedSerialDescriptorBuilder(name).apply(block).build()
