/*
 * Maps a node in a run configuration file to schema documentation paths. It lists the node's
 * ancestors outermost first, treats the fourth as the configuration, and collects the map keys
 * below it into a relative path. That path is then placed under the configuration's own type and
 * under the wildcard entry.
 */
package fleet.frontend.run.impl.config

import andel.intervals.toReversedList
import fleet.api.FileAddress
import fleet.frontend.run.impl.isRunConfig
import fleet.schema.common.api.ConfigZipper
import fleet.schema.common.api.ancestors
import fleet.schema.common.api.asString
import fleet.schema.common.api.get
import fleet.schema.common.api.key
import fleet.schema.frontend.api.internal.SchemaDocumentationPath
import fleet.schema.frontend.api.internal.SchemaDocumentationProvider

object RunConfigSchemaDocumentation : SchemaDocumentationProvider {
  override fun isAcceptableFor(fileAddress: FileAddress): Boolean = isRunConfig(fileAddress)

  override fun collectDocumentationPaths(zip: ConfigZipper): List<SchemaDocumentationPath> {
    val ancestors = zip.ancestors().toReversedList()
    // Drops the three outermost nodes, so the first remaining node is the configuration object
    // whose type is read below.
    val configurationPath = ancestors.drop(3)
    // Everything beneath the configuration; only map entries among these add path segments.
    val configurationTypePath = configurationPath.drop(1)

    // Path of the node inside its configuration, leaving out the type key
    var pathToConfiguration = SchemaDocumentationPath.EMPTY
    for (node in configurationTypePath) {
      val entry = node as? ConfigZipper.Map.Entry ?: continue
      val key = entry.key?.asString() ?: continue
      // Skipping the type key lets a cursor on "type" itself map to the configuration's root path.
      if (key != TYPE_PROPERTY_KEY) pathToConfiguration = pathToConfiguration.child(key)
    }

    // A node above configuration depth has no documentation paths.
    val configuration = configurationPath.firstOrNull() ?: return emptyList()
    // A missing or blank type is handled as unknown, leaving only the wildcard path.
    val configurationType = configuration.get(TYPE_PROPERTY_KEY)?.asString()?.takeIf { it.isNotBlank() }

    return if (configurationType != null) {
      listOf(
        CONFIGURATIONS_ROOT.child(configurationType).child(pathToConfiguration),
        CONFIGURATIONS_ROOT.child(ANY_CONFIGURATION).child(pathToConfiguration)
      )
    }
    else {
      listOf(CONFIGURATIONS_ROOT.child(ANY_CONFIGURATION).child(pathToConfiguration))
    }
  }

  private const val ANY_CONFIGURATION = "*"
  private const val TYPE_PROPERTY_KEY = "type"
  private val CONFIGURATIONS_ROOT = SchemaDocumentationPath.root("runConfigurations")
}
