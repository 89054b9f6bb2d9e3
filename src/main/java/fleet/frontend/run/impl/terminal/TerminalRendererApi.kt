package fleet.frontend.run.impl.terminal

import com.jetbrains.rhizomedb.Attributes
import com.jetbrains.rhizomedb.Entity
import fleet.common.run.api.StdinCommand
import fleet.common.run.api.TerminalCommand
import fleet.common.run.api.output.EntityWithOutput
import fleet.frontend.run.impl.terminal.model.TerminalState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.isActive
import noria.NoriaContext
import noria.StateCell

/** Every command of a process's output reaches a buffer as output. */
typealias TerminalCommandOutput = TerminalCommand

enum class TerminalRendererKey { Main, Alternative }

data class TextStyle(val name: String) {
  companion object {
    val Default = TextStyle("default")
  }
}

data class SelectionStyle(val name: String) {
  companion object {
    val Default = SelectionStyle("default")
  }
}

data class DefaultTerminalStyle(val default: TextStyle, val selection: SelectionStyle)

/** What renderers publish in reply to output, collected as a flow of the published values. */
class SaturatedPublisher<T> : Flow<T> {
  private val channel = Channel<T>(Channel.UNLIMITED)

  fun publish(value: T) {
    channel.trySend(value)
  }

  override suspend fun collect(collector: FlowCollector<T>) = channel.receiveAsFlow().collect(collector)
}

/** Draws one buffer of a terminal, and turns the output commands it receives into its data state. */
interface TerminalRenderer<DataState : Any, SelectorState : Any> {
  fun initDataState(outputHolder: EntityWithOutput): DataState

  fun consumesOutput(command: TerminalCommandOutput): Boolean

  /** Updates [dataState] from [outputCommands]; emits what is to be sent to the process. */
  fun derive(
    terminalRendererKey: TerminalRendererKey,
    outputHolder: EntityWithOutput,
    outputCommands: ReceiveChannel<List<TerminalCommand>>,
    inputFromOutput: SaturatedPublisher<StdinCommand>,
    dataState: StateCell<DataState>,
    defaultTerminalStyle: DefaultTerminalStyle,
  ): Flow<StdinCommand>

  fun NoriaContext.terminalView(id: String, outputHolder: EntityWithOutput, dataState: StateCell<DataState>, selectorState: StateCell<SelectorState>)
}

sealed class BufferBasedTerminalViewCell {
  data class Terminal(val cell: StateCell<TerminalState>) : BufferBasedTerminalViewCell()
  data class Unknown(val cell: StateCell<*>) : BufferBasedTerminalViewCell()
}

class PluginException(message: String, cause: Throwable) : RuntimeException(message, cause)

/** Runs [block]; a failure is rethrown with [message], which names what failed. */
internal inline fun <T> throwPluginException(message: String, block: () -> T): T =
  try {
    block()
  }
  catch (e: CancellationException) {
    throw e
  }
  catch (t: Throwable) {
    throw PluginException(message, t)
  }

internal fun wrapForLoggingAndDebugging(value: Any?): String = "$value"

/** Runs [block] while [scope] is active; null once it is not. */
internal fun <T> transactOrNull(scope: CoroutineScope, block: () -> T): T? = if (scope.isActive) block() else null

internal class EntityChange(private val scope: fleet.kernel.ChangeScope, private val entity: Entity) {
  fun <T> set(attr: Attributes<*>.Required<T>, value: T) = scope.set(entity, attr, value)
}

/** Changes attributes of [entity] in one transaction. */
internal fun change(entity: Entity, block: EntityChange.() -> Unit) = fleet.kernel.change { EntityChange(this, entity).block() }
