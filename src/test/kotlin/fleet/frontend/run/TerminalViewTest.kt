package fleet.frontend.run

import androidx.compose.foundation.layout.Box
import fleet.common.run.api.RunNodeEntity
import fleet.common.run.api.StdinCommand
import fleet.common.run.api.TerminalCommand
import fleet.common.run.api.TerminalText
import fleet.common.run.api.output.EntityWithOutput
import fleet.common.run.api.test.TestNodeEntity
import fleet.compose.theme.components.UiText
import fleet.frontend.run.impl.terminal.*
import fleet.frontend.run.impl.terminal.model.TerminalState
import fleet.kernel.Outputs
import fleet.kernel.change
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNotNull
import kotlin.test.assertSame
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import noria.Memory
import noria.NoriaContext
import noria.StateCell
import noria.ValueCell
import noria.render

/** A renderer as another plug-in would write it: keeps the lines it receives, replies "pong" to "ping". */
class LinesRenderer<D : Any>(val init: D, val append: (D, String) -> D, val consumes: (String) -> Boolean = { true }) : TerminalRenderer<D, Unit> {
  val typed = Channel<String>(Channel.UNLIMITED)

  override fun initDataState(outputHolder: EntityWithOutput): D = init

  override fun consumesOutput(command: TerminalCommand): Boolean = consumes((command as TerminalText).text)

  override fun derive(terminalRendererKey: TerminalRendererKey, outputHolder: EntityWithOutput, outputCommands: ReceiveChannel<List<TerminalCommand>>,
                      inputFromOutput: SaturatedPublisher<StdinCommand>, dataState: StateCell<D>, defaultTerminalStyle: DefaultTerminalStyle) = channelFlow {
    launch {
      for (batch in outputCommands) batch.forEach { command ->
        val text = (command as TerminalText).text
        dataState.write(append(dataState.read(), text))
        if (text == "ping") inputFromOutput.publish(StdinCommand("pong"))
      }
    }
    for (line in typed) send(StdinCommand(line))
  }

  override fun NoriaContext.terminalView(id: String, outputHolder: EntityWithOutput, dataState: StateCell<D>, selectorState: StateCell<Unit>) = UiText(id)
}

private fun await(condition: () -> Boolean) {
  val deadline = System.currentTimeMillis() + 5000
  while (!condition() && System.currentTimeMillis() < deadline) Thread.sleep(10)
  Thread.sleep(100)
}

class TerminalViewTest {
  private val main = LinesRenderer(TerminalState(), { state, line -> state.copy(lines = state.lines + line) })
  private val alternative = LinesRenderer(listOf<String>(), { lines, line -> lines + line }, consumes = { it.startsWith("alt") })
  private val isAlternative = ValueCell(false)
  private val memory = Memory()

  private fun view(runNode: EntityWithOutput): BufferBasedTerminalViewCell {
    var cell: BufferBasedTerminalViewCell? = null
    render(memory) { cell = bufferBasedTerminalView(runNode, isAlternative, main, alternative, ValueCell(Unit), ValueCell(Unit)) }
    return assertNotNull(cell)
  }

  private fun newRunNode() = change { new(RunNodeEntity) { it[RunNodeEntity.Tty.stdinCommandsEntity] = null } }

  private fun send(runNode: EntityWithOutput, vararg texts: String) = runBlocking { Outputs.of(runNode).send(texts.map(::TerminalText)) }

  @Test
  fun `output reaches the buffers as the flag says and replies reach stdin`() = withHost {
    val runNode = newRunNode()
    val mainCell = assertIs<BufferBasedTerminalViewCell.Terminal>(view(runNode)).cell
    send(runNode, "a", "alt b")
    await { mainCell.read().lines.size == 2 }
    assertEquals(listOf("a", "alt b"), mainCell.read().lines)
    isAlternative.write(true)
    @Suppress("UNCHECKED_CAST")
    val alternativeCell = assertIs<BufferBasedTerminalViewCell.Unknown>(view(runNode)).cell as StateCell<List<String>>
    assertEquals(listOf("alt b"), alternativeCell.read())
    send(runNode, "c", "alt d")
    await { alternativeCell.read().size == 3 }
    assertEquals(listOf("alt b", "c", "alt d"), alternativeCell.read())
    assertEquals(listOf("a", "alt b", "c"), mainCell.read().lines)
    send(runNode, "ping")
    await { runNode.stdin == StdinCommand("pong") }
    assertEquals(StdinCommand("pong"), runNode.stdin)
    main.typed.trySend("ls")
    await { runNode.stdin == StdinCommand("ls") }
    assertEquals(StdinCommand("ls"), runNode.stdin)
  }

  @Test
  fun `rendering again keeps the states`() = withHost {
    val runNode = newRunNode()
    val first = assertIs<BufferBasedTerminalViewCell.Terminal>(view(runNode)).cell
    assertSame(first, assertIs<BufferBasedTerminalViewCell.Terminal>(view(runNode)).cell)
    send(runNode, "a")
    await { first.read().lines.isNotEmpty() }
    assertEquals(listOf("a"), first.read().lines)
  }

  @Test
  fun `a failing stdin write is reported with the value and the entity`() = withHost { host ->
    val runNode = newRunNode()
    view(runNode)
    change { delete(runNode) }
    main.typed.trySend("ls")
    await { host.errors.isNotEmpty() }
    assertEquals("Error sending StdinCommand(text=ls) to $runNode", host.errors.single().message)
  }

  @Test
  fun `the floating toolbar shows for run nodes only`() = withHost {
    val tree = render {
      Box {
        TerminalSearchPanelWithFloatingToolbar(ValueCell(TerminalState()), newRunNode()) { _, _ -> UiText("toolbar") }
        TerminalSearchPanelWithFloatingToolbar(ValueCell(TerminalState()), TestNodeEntity(0)) { _, _ -> UiText("toolbar") }
      }
    }
    assertEquals(1, tree.all().count { it.text == "toolbar" })
  }
}
