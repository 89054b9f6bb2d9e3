// Stand-in for the host IDE's workspace backend: resolves the files a stack-trace line names in the workspace folder.
package fleet.host

import fleet.api.FileAddress
import fleet.protocol.run.SourceLocation
import fleet.protocol.run.StacktraceResolveLocation
import fleet.protocol.run.StacktraceResolverApi
import fleet.rpc.client.RpcServiceNotReady
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.isRegularFile
import kotlin.io.path.name

class WorkspaceStacktraceResolver(private val folder: Path) : StacktraceResolverApi {
  @Volatile
  var indexing = false
  val requests = java.util.concurrent.CopyOnWriteArrayList<Pair<List<String>, String>>()

  /** Each file of the folder named as `Name.ext:line` in [line], at that line. */
  override suspend fun resolveLocation(previousLines: List<String>, line: String): List<StacktraceResolveLocation> {
    requests += previousLines to line
    if (indexing) throw RpcServiceNotReady("Indexing in progress")
    val (name, number) = Regex("""([\w$-]+\.\w+):(\d+)""").find(line)?.destructured ?: return emptyList()
    return Files.walk(folder).use { paths -> paths.filter { it.isRegularFile() && it.name == name }.sorted().toList() }.map {
      StacktraceResolveLocation.WithFileIcon(SourceLocation(FileAddress(it.toString()), number.toInt()), "${folder.relativize(it)}:$number")
    }
  }
}
