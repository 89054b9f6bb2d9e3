/*
 * Drives the terminal view from end to end. Output fed to a run node shows up as rows, stacktrace
 * references become links, typed input reaches the node's stdin, and alternate screen sequences
 * change what is shown. The run tab also offers rerun and shows test results. ListRenderer shows a
 * renderer with its own data state plugged into bufferBasedTerminalView. Output is handled
 * asynchronously, so tests poll with await before asserting, and lines() renders the views again
 * on each call.
 */
package fleet.frontend.run

import androidx.compose.foundation.layout.Box
import com.jetbrains.rhizomedb.Entity
import fleet.common.run.api.RunNodeEntity
import fleet.common.run.api.RunRequests
import fleet.common.run.api.RunTask
import fleet.common.run.api.StdinCommand
import fleet.common.run.api.TerminalCommand
import fleet.common.run.api.TerminalText
import fleet.common.run.api.output.EntityWithOutput
import fleet.common.run.api.test.TestNodeEntity
import fleet.common.run.api.test.TestTreeEntity
import fleet.common.run.api.test.TestingState
import fleet.common.smartMode.SmartMode
import fleet.common.smartMode.SmartModeState
import fleet.compose.theme.components.UiText
import fleet.frontend.layout.FleetWindowLayoutEntity
import fleet.frontend.layout.Layouts
import fleet.frontend.layout.Panel
import fleet.frontend.layout.TabGroup
import fleet.frontend.layout.WindowEntity
import fleet.frontend.navigation.Navigation
import fleet.frontend.run.api.terminal.TerminalMarkupProcessor
import fleet.frontend.run.impl.terminal.*
import fleet.frontend.run.impl.terminal.model.TerminalState
import fleet.host.Host
import fleet.host.WorkspaceStacktraceResolver
import fleet.kernel.change
import fleet.protocol.run.TaskType
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNotNull
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.channelFlow
import noria.NoriaContext
import noria.StateCell
import noria.ValueCell
import noria.render

/** A renderer as another plug-in would write it: keeps the lines it receives as a list, replies "pong" to "ping". */
class ListRenderer : TerminalRenderer<List<String>, Unit> {
  /**
   * Every view starts with an empty list.
   */
  override fun initDataState(outputHolder: EntityWithOutput) = listOf<String>()

  /**
   * It accepts every command, so derive sees all output.
   */
  override fun consumesOutput(command: TerminalCommand) = true

  override fun derive(terminalRendererKey: TerminalRendererKey, outputHolder: EntityWithOutput, outputCommands: ReceiveChannel<List<TerminalCommand>>,
                      inputFromOutput: SaturatedPublisher<StdinCommand>, dataState: StateCell<List<String>>, defaultTerminalStyle: DefaultTerminalStyle) =
    channelFlow<StdinCommand> {
      for (batch in outputCommands) batch.forEach { command ->
        val text = (command as TerminalText).text
        // Each line is appended by writing a new list into the cell.
        dataState.write(dataState.read() + text)
        // A "pong" published here is what the second test expects on the node's stdin.
        if (text == "ping") inputFromOutput.publish(StdinCommand("pong"))
      }
    }

  override fun NoriaContext.terminalView(id: String, outputHolder: EntityWithOutput, dataState: StateCell<List<String>>, selectorState: StateCell<Unit>) = UiText(id)
}

/**
 * Checks the condition every 10 ms for up to 5 s, then waits another 100 ms in every case so that
 * updates after the condition can land. A timeout returns quietly and leaves the failure to the
 * next assertion.
 */
private fun await(condition: () -> Boolean) {
  val deadline = System.currentTimeMillis() + 5000
  while (!condition() && System.currentTimeMillis() < deadline) Thread.sleep(10)
  Thread.sleep(100)
}

/** The terminal lines the tool window shows, each row's pieces joined. */
private fun Host.lines() = renderViews().all().filter { it.kind == "row" }.map { row -> row.children.joinToString("") { it.text } }.toList()

class TerminalViewTest {
  @Test
  fun `a run's tab shows its output, links, the alternate screen, typed input, rerun and test results`() = withHost("src/Main.kt" to "") { host ->
    SmartMode.state = SmartModeState.ON
    Layouts.lastFocused = FleetWindowLayoutEntity(WindowEntity("main"), Panel(TabGroup("editors")))
    Navigation.opened.clear()
    // This contribution is what turns "Main.kt" in the output into a link.
    host.contributions.contribute(TerminalMarkupProcessor::class, KotlinStacktraceProcessor(WorkspaceStacktraceResolver(host.folder)))
    // debug = true is why the rerun request below ends with true.
    val runNode = host.startRun(TaskType("program"), debug = true)
    // The test tree is tied to the run node's request; the "passes" node is looked for in the tab
    // at the end.
    change {
      val tree = new(TestTreeEntity) { it[TestTreeEntity.RunTaskAttr] = RunTask(TaskType("program"), true); it[TestTreeEntity.RequestAttr] = runNode.request }
      new(TestNodeEntity) {
        it[TestNodeEntity.TitleAttr] = "passes"; it[TestNodeEntity.StatusAttr] = TestingState.SUCCEED; it[TestNodeEntity.DurationAttr] = null
        it[TestNodeEntity.TreeAttr] = tree; it[TestNodeEntity.ParentAttr] = null; it[TestNodeEntity.LocationAttr] = null
      }
    }
    // Settling before the first render lets the run tab exist when the output arrives.
    host.settle()
    host.renderViews()
    val trace = listOf("Exception in thread \"main\"", "\tat a.Main.run(Main.kt:3)")
    host.output(runNode, *trace.toTypedArray())
    await { host.lines() == trace }
    assertEquals(trace, host.lines())
    host.renderViews().find("Main.kt")!!.onClick!!()
    await { Navigation.opened.isNotEmpty() }
    assertEquals(host.path("src/Main.kt").toString() to 3, Navigation.opened.single().first.let { it.file.path to it.line })
    host.renderViews().all().single { it.kind == "field" }.type("ls")
    await { runNode.stdin != null }
    assertEquals(StdinCommand("ls"), runNode.stdin)
    host.output(runNode, "before\u001b[?1049hfull", "screen")
    await { host.lines() == listOf("full", "screen") }
    assertEquals(listOf("full", "screen"), host.lines())
    host.output(runNode, "more\u001b[?1049l")
    await { host.lines().size == 3 }
    host.output(runNode, "after")
    await { host.lines().size == 4 }
    assertEquals(trace + listOf("before", "after"), host.lines())
    RunRequests.requested.clear()
    host.renderViews().find("Rerun")!!.onClick!!()
    // The rerun uses the run's task type, no nodes, and the debug flag it was started with.
    assertEquals(listOf(Triple(TaskType("program"), emptyList<Entity>(), true)), RunRequests.requested.toList())
    assertNotNull(host.renderViews().find("passes"))
  }

  @Test
  fun `a renderer of another data state gets an Unknown cell, and its replies reach stdin`() = withHost { host ->
    val runNode = host.startRun(TaskType("program"))
    val renderer = ListRenderer()
    var cell: BufferBasedTerminalViewCell? = null
    // The same ListRenderer instance fills both renderer parameters. The cell it produces is
    // captured for the assertion below.
    render { cell = bufferBasedTerminalView(runNode, ValueCell(false), renderer, renderer, ValueCell(Unit), ValueCell(Unit)) }
    host.output(runNode, "a", "ping")
    await { runNode.stdin != null }
    // For this renderer the cell comes out as Unknown, and it holds the list that derive wrote.
    assertEquals(listOf("a", "ping"), assertIs<BufferBasedTerminalViewCell.Unknown>(cell).cell.read())
    assertEquals(StdinCommand("pong"), runNode.stdin)
  }

  @Test
  fun `a failing stdin write is reported with the value and the entity`() = withHost { host ->
    val runNode = host.startRun(TaskType("program"))
    host.settle()
    val field = host.renderViews().all().single { it.kind == "field" }
    // The node is deleted after the field has been rendered, so typing into the field fails. The
    // failure is expected in host.errors with the command and the entity.
    change { delete(runNode) }
    field.type("ls")
    await { host.errors.isNotEmpty() }
    assertEquals("Error sending StdinCommand(text=ls) to $runNode", host.errors.single().message)
  }

  @Test
  fun `the floating toolbar shows for run nodes only`() = withHost {
    val runNode = change { new(RunNodeEntity) { it[RunNodeEntity.Tty.stdinCommandsEntity] = null } }
    val tree = render {
      Box {
        TerminalSearchPanelWithFloatingToolbar(ValueCell(TerminalState()), runNode) { _, _ -> UiText("toolbar") }
        // The same toolbar lambda is given for a run node and for a test node, yet only one
        // "toolbar" is expected.
        TerminalSearchPanelWithFloatingToolbar(ValueCell(TerminalState()), TestNodeEntity(0)) { _, _ -> UiText("toolbar") }
      }
    }
    assertEquals(1, tree.all().count { it.text == "toolbar" })
  }
}
