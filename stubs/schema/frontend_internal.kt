// Stand-in for the host IDE's schema front end: type names, documentation paths, macros.
package fleet.schema.frontend.api.internal

import fleet.api.FileAddress
import fleet.kernel.plugins.ContributionScope
import fleet.schema.common.api.ConfigZipper
import fleet.schema.frontend.api.ConfigSchemaCompletionItem
import fleet.schema.frontend.api.ConfigSchemaCompletionProvider
import fleet.schema.frontend.api.ConfigSchemaLocation
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.serialization.descriptors.elementNames

/** Offers the case names of the sealed descriptor at the location, highest priority first. */
abstract class TypeNameCompletionProvider : ConfigSchemaCompletionProvider {
  abstract fun providePriority(typeName: String, fileAddress: FileAddress?): Long

  override fun provideCompletion(location: ConfigSchemaLocation): Flow<ConfigSchemaCompletionItem> =
    location.descriptor.getElementDescriptor(1).elementNames
      .map { ConfigSchemaCompletionItem(it, providePriority(it, location.fileAddress)) }
      .sortedByDescending { it.priority }
      .asFlow()
}

data class SchemaDocumentationPath(val segments: List<String>) {
  fun child(name: String): SchemaDocumentationPath = SchemaDocumentationPath(segments + name)
  fun child(path: SchemaDocumentationPath): SchemaDocumentationPath = SchemaDocumentationPath(segments + path.segments)
  override fun toString(): String = segments.joinToString("/")

  companion object {
    val EMPTY = SchemaDocumentationPath(emptyList())
    fun root(name: String) = SchemaDocumentationPath(listOf(name))
  }
}

interface SchemaDocumentationProvider {
  fun isAcceptableFor(fileAddress: FileAddress): Boolean
  fun collectDocumentationPaths(zip: ConfigZipper): List<SchemaDocumentationPath>
}

/** The macros a path value may hold, by name, with what each expands to. */
interface MacroCompletionProvider {
  fun macros(): Map<String, String>
}

fun ContributionScope.macroCompletionProvider(provider: MacroCompletionProvider) = contribute(MacroCompletionProvider::class, provider)

fun ContributionScope.schemaDocumentationProvider(provider: SchemaDocumentationProvider) =
  contribute(SchemaDocumentationProvider::class, provider)
