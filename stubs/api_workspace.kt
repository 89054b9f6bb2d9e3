// Stand-in for the host IDE's workspace: the project folder on disk.
package fleet.api.workspace

import java.nio.file.Path
import kotlin.io.path.Path

object Workspace {
  @Volatile
  var root: Path = Path(".").toAbsolutePath()
}
