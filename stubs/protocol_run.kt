// Stand-in for the host IDE's run protocol: task types, path kinds, the backend's stack-trace resolver.
package fleet.protocol.run

import fleet.api.FileAddress
import fleet.schema.protocol.ConfigSchemaKind
import kotlinx.serialization.Serializable

@Serializable
data class TaskType(val id: String)

object RunAbsoluteFilePathKind : ConfigSchemaKind
object RunRelativeFilePathKind : ConfigSchemaKind
object RunAbsoluteDirectoryPathKind : ConfigSchemaKind
object RunRelativeDirectoryPathKind : ConfigSchemaKind
object RunAbsoluteExecutablePathKind : ConfigSchemaKind
object RunRelativeExecutablePathKind : ConfigSchemaKind

data class SourceLocation(val file: FileAddress, val line: Int)

sealed class StacktraceResolveLocation {
  abstract val location: SourceLocation
  abstract val presentation: String

  data class Simple(override val location: SourceLocation, override val presentation: String) : StacktraceResolveLocation()
  data class WithFileIcon(override val location: SourceLocation, override val presentation: String) : StacktraceResolveLocation()
}

interface StacktraceResolverApi {
  suspend fun resolveLocation(previousLines: List<String>, line: String): List<StacktraceResolveLocation>
}
