/*
 * Shared helpers for the run tests. startHost creates a temporary workspace folder holding the
 * given files and loads the run frontend plug-in. withHost runs a block on such a host and closes
 * it afterwards through use. registerTaskType adds a RunTaskEntity whose configuration type uses
 * the given serializer and defaults.
 */
package fleet.frontend.run

import fleet.frontend.run.api.ConfigurationType
import fleet.frontend.run.api.RunTaskData
import fleet.frontend.run.api.RunTaskEntity
import fleet.host.Host
import fleet.kernel.change
import fleet.protocol.run.TaskType
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.writeText
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
class ProgramTask(val program: String, val arguments: List<String> = emptyList())

/** A host on a new workspace folder holding [files], with the plug-in loaded. */
fun startHost(vararg files: Pair<String, String>): Host {
  val folder = Files.createTempDirectory("workspace")
  /**
   * Parent directories are created first, so nested names such as "src/Main.kt" work.
   */
  files.forEach { (name, text) -> folder.resolve(name).also { Files.createDirectories(it.parent) }.writeText(text) }
  return Host(folder).apply { load("fleet.frontend.run.impl.RunFrontendPlugin") }
}

fun registerTaskType(id: String, serializer: KSerializer<*> = ProgramTask.serializer(), defaults: Map<String, JsonElement> = emptyMap()) =
  change {
    new(RunTaskEntity) {
      it[RunTaskEntity.taskTypeAttr] = TaskType(id)
      // Both values are wrapped with lazyOf because the attribute holds lazy values.
      it[RunTaskEntity.runTaskDataAttr] = lazyOf(RunTaskData(lazyOf(ConfigurationType(serializer, defaults))))
    }
  }

fun Host.path(name: String): Path = folder.resolve(name)

/** Runs [block] on a host started by [startHost], and stops the host. */
fun withHost(vararg files: Pair<String, String>, block: (Host) -> Unit) = startHost(*files).use(block)
