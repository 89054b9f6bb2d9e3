/*
 * Provides completion and problem checks for path-valued run configuration properties. The
 * completion providers read the property's string value and pass it to pathItems, which lists the
 * entries of the typed folder that match the last typed segment, filtered to folders or
 * executables where needed. The daemon providers resolve the same value and report at most one
 * existence or kind problem through pathProblems. Only the Macro variants expand $PROJECT_DIR$ and
 * $USER_HOME$ before touching the file system, while they keep showing the text as typed.
 */
package fleet.frontend.run.api.schema

import fleet.api.workspace.Workspace
import fleet.frontend.run.impl.macro.MacroCompletionProviderImpl
import fleet.schema.common.api.asString
import fleet.schema.frontend.api.ConfigSchemaCompletionItem
import fleet.schema.frontend.api.ConfigSchemaCompletionProvider
import fleet.schema.frontend.api.ConfigSchemaDaemonProvider
import fleet.schema.frontend.api.ConfigSchemaLocation
import fleet.schema.frontend.api.kind.AllowedFileTypes
import fleet.schema.protocol.ConfigSchemaKind
import java.nio.file.Path
import kotlin.io.path.Path
import kotlin.io.path.exists
import kotlin.io.path.isDirectory
import kotlin.io.path.isExecutable
import kotlin.io.path.isRegularFile
import kotlin.io.path.listDirectoryEntries
import kotlin.io.path.name
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow

/** Marks a deprecated property. */
object DeprecatedKind : ConfigSchemaKind

/** The path a value names: against the project folder when [absolute] is set, as it is otherwise. */
private fun resolve(value: String, absolute: Boolean): Path = if (absolute) Workspace.root.resolve(value) else Path(value)

/**
 * Replaces every occurrence of each macro name with its expansion, one macro after another in map
 * order.
 */
private fun expandMacros(value: String): String =
  MacroCompletionProviderImpl.macros().entries.fold(value) { text, (macro, expansion) -> text.replace(macro, expansion) }

/** The entries of the folder the typed [value] is in whose names start with its last part, as [value] would read with each. */
private fun pathItems(value: String, absolute: Boolean, accept: (Path) -> Boolean, shownValue: String = value): Flow<ConfigSchemaCompletionItem> {
  // For "src/ma", folder is "src" and the prefix to match is "ma". For "/x", folder is "", which
  // is why the next lines test for '/' rather than for an empty folder.
  val folder = value.substringBeforeLast('/', "")
  // shownValue can differ from value after macro expansion. For the typed "$PROJECT_DIR$/sr",
  // items read "$PROJECT_DIR$/src" rather than the expanded absolute path.
  val shownFolder = if ('/' in shownValue) shownValue.substringBeforeLast('/') + "/" else ""
  // With a slash, the folder is the typed folder ("/x" gives "/"). Without one, it is the project
  // root when absolute is set, and the file system root otherwise.
  val directory = resolve(if ('/' in value) "$folder/" else if (absolute) "" else "/", absolute)
  // A missing folder, or one that is a file, yields no items, so listDirectoryEntries is never
  // called on it.
  if (!directory.isDirectory()) return emptyList<ConfigSchemaCompletionItem>().asFlow()
  // The prefix match is case-sensitive, and an empty last segment (a value ending in '/') matches
  // every entry.
  return directory.listDirectoryEntries().filter { it.name.startsWith(value.substringAfterLast('/')) && accept(it) }
    .map { ConfigSchemaCompletionItem(shownFolder + it.name) }.sortedBy { it.text }.asFlow()
}

/**
 * Existence is checked first, so a missing path is never also reported as the wrong kind. Any type
 * other than FILE or DIRECTORY only needs the path to exist.
 */
private fun pathProblems(value: String, path: Path, type: AllowedFileTypes): List<String> = when {
  !path.exists() -> listOf("'$value' does not exist")
  type == AllowedFileTypes.FILE && !path.isRegularFile() -> listOf("'$value' is not a file")
  type == AllowedFileTypes.DIRECTORY && !path.isDirectory() -> listOf("'$value' is not a directory")
  else -> emptyList()
}

class RunFilePathCompletionProvider(val absolute: Boolean, val onlyDirectories: Boolean = false) : ConfigSchemaCompletionProvider {
  /**
   * A missing or non-string value completes as the empty string, listing the whole starting
   * folder.
   */
  override fun provideCompletion(location: ConfigSchemaLocation): Flow<ConfigSchemaCompletionItem> =
    pathItems(location.zip.asString().orEmpty(), absolute, { !onlyDirectories || it.isDirectory() })
}

class RunExecFilePathCompletionProvider(val absolute: Boolean) : ConfigSchemaCompletionProvider {
  /**
   * Folders are kept beside executables so the user can keep descending into them.
   */
  override fun provideCompletion(location: ConfigSchemaLocation): Flow<ConfigSchemaCompletionItem> =
    pathItems(location.zip.asString().orEmpty(), absolute, { it.isDirectory() || it.isExecutable() })
}

/** Offers the macros while none is typed, then the paths under the expanded value. */
class MacroFilePathCompletionProvider(val absolute: Boolean, val onlyDirectories: Boolean) : ConfigSchemaCompletionProvider {
  override fun provideCompletion(location: ConfigSchemaLocation): Flow<ConfigSchemaCompletionItem> {
    val macros = MacroCompletionProviderImpl.macros().keys
    // A value that is exactly a macro gets a trailing '/', so "$USER_HOME$" lists the entries of
    // the home folder.
    val value = location.zip.asString().orEmpty().let { if (it in macros) "$it/" else it }
    // A "$"-prefixed value that is not yet a full macro gets the matching macro names instead of
    // paths: "$PRO" offers "$PROJECT_DIR$". A value that no macro starts with gets nothing.
    if (value.startsWith("$") && macros.none { value.startsWith(it) }) return macros.filter { it.startsWith(value) }.map(::ConfigSchemaCompletionItem).asFlow()
    return pathItems(expandMacros(value), absolute, { !onlyDirectories || it.isDirectory() }, value)
  }
}

class RunFilePathDaemonProvider(val absolute: Boolean, val type: AllowedFileTypes = AllowedFileTypes.FILE) : ConfigSchemaDaemonProvider {
  override fun problems(location: ConfigSchemaLocation): List<String> {
    // A non-string value produces no problems.
    val value = location.zip.asString() ?: return emptyList()
    return pathProblems(value, resolve(value, absolute), type)
  }
}

class RunExecFilePathDaemonProvider(val absolute: Boolean) : ConfigSchemaDaemonProvider {
  override fun problems(location: ConfigSchemaLocation): List<String> {
    val value = location.zip.asString() ?: return emptyList()
    val path = resolve(value, absolute)
    // The executable check runs only once the path exists and is a regular file, so at most one
    // message comes back.
    return pathProblems(value, path, AllowedFileTypes.FILE).ifEmpty { if (path.isExecutable()) emptyList() else listOf("'$value' cannot be executed") }
  }
}

class MacroFilePathDaemonProvider(val absolute: Boolean, val type: AllowedFileTypes) : ConfigSchemaDaemonProvider {
  override fun problems(location: ConfigSchemaLocation): List<String> {
    val value = location.zip.asString() ?: return emptyList()
    // Macros are expanded before resolving, but the messages quote the value as typed.
    return pathProblems(value, resolve(expandMacros(value), absolute), type)
  }
}
