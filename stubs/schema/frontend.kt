// Stand-in for the host IDE's schema front end: completion and check providers, registered per kind.
package fleet.schema.frontend.api

import fleet.api.FileAddress
import fleet.kernel.plugins.ContributionScope
import fleet.schema.common.api.ConfigZipper
import fleet.schema.protocol.ConfigSchemaKind
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.descriptors.SerialDescriptor

/** A node of a document; [descriptor] is the descriptor whose element carried the kind. */
class ConfigSchemaLocation(val zip: ConfigZipper, val fileAddress: FileAddress?, val descriptor: SerialDescriptor)

data class ConfigSchemaCompletionItem(val text: String, val priority: Long = 0)

interface ConfigSchemaCompletionProvider {
  fun provideCompletion(location: ConfigSchemaLocation): Flow<ConfigSchemaCompletionItem>
  fun provideDefaultValue(zip: ConfigZipper): ConfigZipper? = null
}

/** A check: the problems it finds at a location, as messages. */
interface ConfigSchemaDaemonProvider {
  fun problems(location: ConfigSchemaLocation): List<String>
}

class KindProvider<P>(val kind: ConfigSchemaKind, val provider: () -> P)

fun ContributionScope.schemaCompletion(kind: ConfigSchemaKind, provider: () -> ConfigSchemaCompletionProvider) =
  contribute(ConfigSchemaCompletionProvider::class, KindProvider(kind, provider))

fun ContributionScope.schemaDaemon(kind: ConfigSchemaKind, provider: () -> ConfigSchemaDaemonProvider) =
  contribute(ConfigSchemaDaemonProvider::class, KindProvider(kind, provider))
