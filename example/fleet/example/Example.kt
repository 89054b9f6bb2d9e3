// The example: does the host's part only. Starts the stand-in host on the workspace folder given as
// argument, loads the plug-in, registers one run task type as another plug-in would, opens the
// folder's run.json and prints what the plug-in made of it, then the registered terminal settings.
package fleet.example

import fleet.frontend.run.api.ConfigurationType
import fleet.frontend.run.api.RunTaskData
import fleet.frontend.run.api.RunTaskEntity
import fleet.frontend.run.impl.config.BrokenDocumentConfigEntry
import fleet.frontend.run.impl.config.DocumentConfigEntryEntity
import fleet.host.Host
import fleet.kernel.change
import fleet.protocol.run.TaskType
import kotlin.io.path.Path
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive

@Serializable
class ExampleTask(val program: String, val arguments: List<String> = emptyList())

fun main(args: Array<String>) {
  Host(Path(args.firstOrNull() ?: ".")).use { host ->
    host.load("fleet.frontend.run.impl.RunFrontendPlugin")
    change {
      new(RunTaskEntity) {
        it[RunTaskEntity.taskTypeAttr] = TaskType("example")
        it[RunTaskEntity.runTaskDataAttr] = lazyOf(RunTaskData(lazyOf(ConfigurationType(ExampleTask.serializer(), mapOf("program" to JsonPrimitive("echo"))))))
      }
    }
    host.open(host.folder.resolve("run.json"))
    host.settle()
    DocumentConfigEntryEntity.all().forEach { println("entry  ${it.type}: ${it.configuration}") }
    BrokenDocumentConfigEntry.all().forEach { println("broken ${it.reason}: ${it.configuration}") }
    println()
    host.settings.flatMap { it.settings }.forEach { setting ->
      println("setting ${setting.key.id} = ${setting.key.defaultValue}" + (setting.ui?.let { "  [${it.group?.name}] \"${it.presentableName}\"" } ?: ""))
    }
    host.settings.flatMap { it.groupOrders.entries }.forEach { (group, keys) -> println("order of ${group.name}: ${keys.joinToString()}") }
  }
}
