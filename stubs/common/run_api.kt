// Stand-in for the host IDE's run tool: run requests, their run nodes, stdin and output commands.
package fleet.common.run.api

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import fleet.common.run.api.output.EntityWithOutput
import fleet.protocol.run.TaskType
import fleet.util.UID

/** What a terminal sends to a process: text typed or replied. */
data class StdinCommand(val text: String)

/** One command of a process's output. */
interface TerminalCommand

data class TerminalText(val text: String) : TerminalCommand

data class RunNodeEntity(override val eid: Int) : EntityWithOutput {
  val stdin: StdinCommand? by Tty.stdinCommandsEntity
  val request: RunRequestEntity by RequestAttr

  companion object : EntityType<RunNodeEntity>(RunNodeEntity::class, ::RunNodeEntity) {
    val RequestAttr = requiredTransient<RunRequestEntity>("request")
  }

  object Tty {
    val stdinCommandsEntity = requiredTransient<StdinCommand?>("stdinCommands")
  }
}

data class RunTask(val type: TaskType, val isDebug: Boolean)

val RunTask.debug: Boolean get() = isDebug

/** A run that was requested, with the task it ran. */
data class RunRequestEntity(override val eid: Int) : Entity {
  val runTask: RunTask? by RunTaskAttr

  companion object : EntityType<RunRequestEntity>(RunRequestEntity::class, ::RunRequestEntity) {
    val RunTaskAttr = requiredTransient<RunTask?>("runTask")
  }
}

fun requestEntity(uid: UID?): RunRequestEntity? = uid?.let { fleet.kernel.byUidOrNull<RunRequestEntity>(it) }

/** The host's run tool: records each rerun that was asked of it. */
object RunRequests {
  val requested = java.util.concurrent.CopyOnWriteArrayList<Triple<TaskType, List<Entity>, Boolean>>()
}

fun requestRerun(taskType: TaskType, nodes: List<Entity>, debug: Boolean) {
  RunRequests.requested += Triple(taskType, nodes, debug)
}
