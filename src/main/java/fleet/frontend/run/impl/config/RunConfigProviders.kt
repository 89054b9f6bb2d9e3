/*
 * Supports editing the configurations list of a run.json with completion and problem reports. Both
 * kinds of provider locate the enclosing configuration as the nearest ancestor map whose parent is
 * a list, and gather the names of its sibling configurations. Whole-configuration completion
 * combines the descriptor's cases with defaults from registered task types and ranks types by how
 * often the file already uses them. The remaining providers complete and check names and dependsOn
 * lists, and flag deprecated properties.
 */
package fleet.frontend.run.impl.config

import com.jetbrains.rhizomedb.entity
import fleet.api.FileAddress
import fleet.frontend.run.api.RunTaskEntity
import fleet.protocol.run.TaskType
import fleet.schema.common.api.ConfigZipper
import fleet.schema.common.api.ancestors
import fleet.schema.common.api.asString
import fleet.schema.common.api.get
import fleet.schema.frontend.api.ConfigSchemaCompletionItem
import fleet.schema.frontend.api.ConfigSchemaCompletionProvider
import fleet.schema.frontend.api.ConfigSchemaDaemonProvider
import fleet.schema.frontend.api.ConfigSchemaLocation
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.serialization.descriptors.elementNames
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/** The configuration object [this] node is in. */
private fun ConfigZipper.configuration(): ConfigZipper? = ancestors().firstOrNull { it is ConfigZipper.Map && it.parent is ConfigZipper.List }

/** The names of the configurations of the document, but for [except]. */
private fun ConfigZipper.otherNames(except: ConfigZipper?): List<String> =
  configuration()?.parent?.children.orEmpty().filter { it !== except }.mapNotNull { it["name"]?.asString() }

/**
 * Keeps the given order and sets no priority.
 */
private fun items(texts: List<String>): Flow<ConfigSchemaCompletionItem> = texts.map(::ConfigSchemaCompletionItem).asFlow()

/** A whole configuration for each task type: its type and its required properties, with their defaults. */
internal object RunConfigCompletionProvider : ConfigSchemaCompletionProvider {
  /** Types that the file's configurations use more often rank first. */
  fun providePriority(typeName: String, fileAddress: FileAddress?): Long =
    DocumentConfigEntryEntity.all().count { it.type == typeName && it.document.document.fileAddress == fileAddress }.toLong()

  override fun provideCompletion(location: ConfigSchemaLocation): Flow<ConfigSchemaCompletionItem> {
    // Element 1 of the descriptor holds one case per configuration type, named by its type.
    val cases = location.descriptor.getElementDescriptor(1)
    return cases.elementNames.mapIndexed { index, typeName ->
      val case = cases.getElementDescriptor(index)
      // Defaults come from the RunTaskEntity registered under the same task type, and reading them
      // forces both lazy values. An unregistered type has no defaults.
      val defaults = RunTaskEntity.taskTypeAttr.entity(TaskType(typeName))?.runTaskData?.value?.schema?.value?.defaultValues.orEmpty()
      val required = (0 until case.elementsCount).filter { !case.isElementOptional(it) }.map(case::getElementName)
      // Each required property takes its default, or "" if it has none. For the example task this
      // gives {"type":"example","program":"echo"}.
      val configuration = JsonObject(mapOf("type" to JsonPrimitive(typeName)) + required.associateWith { defaults[it] ?: JsonPrimitive("") })
      // The priority is the number of valid entries of this type in the same file. The sort is
      // stable, so types with equal counts keep descriptor order.
      ConfigSchemaCompletionItem(configuration.toString(), providePriority(typeName, location.fileAddress))
    }.sortedByDescending { it.priority }.asFlow()
  }
}

/** The configuration's type, numbered past the names the document has. */
internal object NameCompletionProvider : ConfigSchemaCompletionProvider {
  override fun provideCompletion(location: ConfigSchemaLocation): Flow<ConfigSchemaCompletionItem> {
    val configuration = location.zip.configuration()
    // With no enclosing configuration, or a type that is not a string, nothing is offered.
    val type = configuration?.get("type")?.asString() ?: return flowOf()
    val taken = location.zip.otherNames(configuration)
    // Offers the first free name in the sequence type, "type 2", "type 3", and so on. If "example"
    // and "example 2" are taken, it offers "example 3". The configuration's own name is never
    // counted as taken.
    return items(listOf(generateSequence(1) { it + 1 }.map { if (it == 1) type else "$type $it" }.first { it !in taken }))
  }
}

/** The names of the other configurations that are not listed yet. */
internal object DependsOnCompletionProvider : ConfigSchemaCompletionProvider {
  override fun provideCompletion(location: ConfigSchemaLocation): Flow<ConfigSchemaCompletionItem> {
    // These are the strings already in the dependsOn list being edited.
    val listed = location.zip.parent?.children.orEmpty().mapNotNull { it.asString() }
    // The configuration's own name is left out, because otherNames skips it.
    return items(location.zip.otherNames(location.zip.configuration()).filter { it !in listed })
  }
}

internal object DependsOnDaemonProvider : ConfigSchemaDaemonProvider {
  override fun problems(location: ConfigSchemaLocation): List<String> {
    val configuration = location.zip.configuration()
    val own = configuration?.get("name")?.asString()
    val names = location.zip.otherNames(configuration)
    // Here location.zip is the dependsOn list itself, and non-string entries are skipped.
    return location.zip.children.mapNotNull { it.asString() }.mapNotNull {
      when (it) {
        // The self check comes first, so a configuration's own name gets this message instead of
        // "No configuration is named".
        own -> "'$it' cannot depend on itself"
        !in names -> "No configuration is named '$it'"
        else -> null
      }
    }
  }
}

internal object NameDaemonProvider : ConfigSchemaDaemonProvider {
  override fun problems(location: ConfigSchemaLocation): List<String> {
    val name = location.zip.asString() ?: return emptyList()
    return when {
      name.isBlank() -> listOf("The name is empty")
      // A blank name is reported before any duplicate check. The duplicate check compares only
      // with other configurations, so a configuration never clashes with itself.
      name in location.zip.otherNames(location.zip.configuration()) -> listOf("Another configuration is named '$name'")
      else -> emptyList()
    }
  }
}

internal object DeprecatedDaemonProvider : ConfigSchemaDaemonProvider {
  /**
   * The message quotes the first child of the parent node as a string, and reads 'null' when that
   * child is missing or is not a string.
   */
  override fun problems(location: ConfigSchemaLocation): List<String> =
    listOf("'${location.zip.parent?.childAt(0)?.asString()}' is deprecated")
}
