// Stand-in for the host IDE's schema engine: walks a document against the descriptor that
// descriptorByFile serves, reads the ConfigSchema kinds on each node and calls what was registered on them.
package fleet.host

import fleet.api.FileAddress
import fleet.schema.common.api.ConfigZipper
import fleet.schema.common.api.asString
import fleet.schema.common.api.get
import fleet.schema.common.api.toConfigZipper
import fleet.schema.frontend.api.ConfigSchemaCompletionProvider
import fleet.schema.frontend.api.ConfigSchemaDaemonProvider
import fleet.schema.frontend.api.ConfigSchemaLocation
import fleet.schema.frontend.api.KindProvider
import fleet.schema.frontend.api.internal.SchemaDocumentationProvider
import fleet.schema.protocol.ConfigSchema
import fleet.schema.protocol.ConfigSchemaKind
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.descriptors.PolymorphicKind
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.json.Json

/** A node of a document at [path] (keys and indices), with its kinds, each with the descriptor that carried it. */
class SchemaNode(val path: List<Any>, val zip: ConfigZipper, val kinds: List<Pair<ConfigSchemaKind, SerialDescriptor>>)

fun Host.schemaNodes(file: FileAddress, text: String): List<SchemaNode> {
  val descriptor = descriptor(file) ?: return emptyList()
  return mutableListOf<SchemaNode>().also { walk(emptyList(), Json.parseToJsonElement(text).toConfigZipper(null), descriptor, descriptor, emptyList(), it) }
}

private fun walk(path: List<Any>, zip: ConfigZipper, descriptor: SerialDescriptor, holder: SerialDescriptor, annotations: List<Annotation>, out: MutableList<SchemaNode>) {
  fun kinds(annotations: List<Annotation>, carrier: SerialDescriptor) =
    annotations.filterIsInstance<ConfigSchema>().mapNotNull { it.type().kotlin.objectInstance }.map { it to carrier }
  out += SchemaNode(path, zip, kinds(annotations, holder) + kinds(descriptor.annotations, descriptor))
  when {
    zip is ConfigZipper.List -> zip.children.forEachIndexed { i, item -> walk(path + i, item, descriptor.getElementDescriptor(0), descriptor, emptyList(), out) }
    zip is ConfigZipper.Map && (descriptor.kind == StructureKind.CLASS || descriptor.kind == PolymorphicKind.SEALED) -> for (entry in zip.children) {
      val key = entry.childAt(0)!!.asString()!!
      val cases = if (descriptor.kind == PolymorphicKind.SEALED && key != "type") descriptor.getElementDescriptor(1) else null
      val target = cases?.let { c -> zip["type"]?.asString()?.let(c::getElementIndex)?.takeIf { it >= 0 }?.let(c::getElementDescriptor) } ?: descriptor
      val index = target.getElementIndex(key)
      if (index == CompositeDecoder.UNKNOWN_NAME || (cases != null && target === descriptor)) continue
      walk(path + key, entry.childAt(1)!!, target.getElementDescriptor(index), target, target.getElementAnnotations(index), out)
    }
  }
}

private fun <P> Host.providers(key: Any, node: SchemaNode): List<Pair<P, SerialDescriptor>> =
  node.kinds.flatMap { (kind, carrier) -> contributions.contributed<KindProvider<P>>(key).filter { it.kind == kind }.map { it.provider() to carrier } }

private fun Host.node(file: FileAddress, text: String, path: List<Any>) = schemaNodes(file, text).single { it.path == path }

fun Host.completion(file: FileAddress, text: String, path: List<Any>): List<String> {
  val node = node(file, text, path)
  return runBlocking {
    providers<ConfigSchemaCompletionProvider>(ConfigSchemaCompletionProvider::class, node)
      .flatMap { (provider, carrier) -> provider.provideCompletion(ConfigSchemaLocation(node.zip, file, carrier)).toList() }.map { it.text }
  }
}

fun Host.defaultValue(file: FileAddress, text: String, path: List<Any>): ConfigZipper? {
  val node = node(file, text, path)
  return providers<ConfigSchemaCompletionProvider>(ConfigSchemaCompletionProvider::class, node).firstNotNullOfOrNull { it.first.provideDefaultValue(node.zip) }
}

/** The problems the registered checks find, each after the path it is at. */
fun Host.problems(file: FileAddress, text: String): List<String> = schemaNodes(file, text).flatMap { node ->
  providers<ConfigSchemaDaemonProvider>(ConfigSchemaDaemonProvider::class, node)
    .flatMap { (provider, carrier) -> provider.problems(ConfigSchemaLocation(node.zip, file, carrier)) }.map { "${node.path.joinToString("/")}: $it" }
}

fun Host.documentationPaths(file: FileAddress, text: String, path: List<Any>): List<String> {
  val zip = node(file, text, path).zip
  return contributions.contributed<SchemaDocumentationProvider>(SchemaDocumentationProvider::class).filter { it.isAcceptableFor(file) }
    .flatMap { it.collectDocumentationPaths(zip) }.map { it.toString() }
}
