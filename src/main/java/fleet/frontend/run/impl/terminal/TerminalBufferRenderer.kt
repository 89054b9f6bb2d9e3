package fleet.frontend.run.impl.terminal

import andel.text.TextLine
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import fleet.common.run.api.StdinCommand
import fleet.common.run.api.TerminalCommand
import fleet.common.run.api.TerminalText
import fleet.common.run.api.output.EntityWithOutput
import fleet.compose.theme.components.UiText
import fleet.frontend.localPluginScope
import fleet.frontend.run.api.terminal.TerminalMarkupOnClickPopup
import fleet.frontend.run.api.terminal.TerminalMarkupProcessor
import fleet.frontend.run.impl.terminal.model.TerminalState
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.launch
import noria.NoriaContext
import noria.StateCell
import noria.ui.text.Link
import noria.ui.text.TextInput

private const val ALTERNATE_SCREEN_ON = "\u001b[?1049h"
private const val ALTERNATE_SCREEN_OFF = "\u001b[?1049l"
private val BEFORE_ALTERNATE_SCREEN_SEQUENCE = Regex("(?=\u001b\\[\\?1049[hl])")

/**
 * The plug-in's terminal buffer, a plain stand-in for a terminal emulator, for the main and the
 * alternative buffer alike: the lines of the output, the alternate screen between
 * [ALTERNATE_SCREEN_ON] and [ALTERNATE_SCREEN_OFF] (which turn [isAlternativeBuffer] on and off),
 * links where the [markupProcessors] mark a line, and a field whose lines go to the process.
 */
class TerminalBufferRenderer(
  private val isAlternativeBuffer: StateCell<Boolean>,
  private val markupProcessors: () -> List<TerminalMarkupProcessor>,
) : TerminalRenderer<TerminalState, Unit> {
  private val typed = Channel<StdinCommand>(Channel.UNLIMITED)
  private val popup = TerminalMarkupOnClickPopup()

  override fun initDataState(outputHolder: EntityWithOutput): TerminalState = TerminalState()

  /** The alternative buffer takes every command, so the main buffer gets none while it shows. */
  override fun consumesOutput(command: TerminalCommandOutput): Boolean = true

  /**
   * Adds the text of each command to the lines. The alternative buffer gets every batch and keeps
   * what comes inside the alternate screen; the main buffer keeps what comes outside it.
   */
  override fun derive(
    terminalRendererKey: TerminalRendererKey,
    outputHolder: EntityWithOutput,
    outputCommands: ReceiveChannel<List<TerminalCommand>>,
    inputFromOutput: SaturatedPublisher<StdinCommand>,
    dataState: StateCell<TerminalState>,
    defaultTerminalStyle: DefaultTerminalStyle,
  ): Flow<StdinCommand> = channelFlow {
    val alternative = terminalRendererKey == TerminalRendererKey.Alternative
    launch {
      var alternateScreen = false
      for (batch in outputCommands) {
        // The main buffer gets a batch only while the alternate screen is off.
        if (!alternative) alternateScreen = false
        for (command in batch) {
          for (part in (command as TerminalText).text.split(BEFORE_ALTERNATE_SCREEN_SEQUENCE)) {
            val text = when {
              part.startsWith(ALTERNATE_SCREEN_ON) -> {
                alternateScreen = true
                if (alternative) {
                  dataState.write(TerminalState())
                  isAlternativeBuffer.write(true)
                }
                part.removePrefix(ALTERNATE_SCREEN_ON)
              }
              part.startsWith(ALTERNATE_SCREEN_OFF) -> {
                alternateScreen = false
                if (alternative) isAlternativeBuffer.write(false)
                part.removePrefix(ALTERNATE_SCREEN_OFF)
              }
              else -> part
            }
            if (text.isNotEmpty() && alternateScreen == alternative) {
              dataState.write(TerminalState(dataState.read().lines + text.removeSuffix("\n").split('\n')))
            }
          }
        }
      }
    }
    for (command in typed) send(command)
  }

  override fun NoriaContext.terminalView(id: String, outputHolder: EntityWithOutput, dataState: StateCell<TerminalState>, selectorState: StateCell<Unit>) {
    val pluginScope = localPluginScope.current
    val lines = dataState.read().lines
    val processors = markupProcessors()
    Column {
      for (index in lines.indices) {
        val line = TextLine(lines, index)
        val marked = processors.flatMap { processor -> processor.produceMarkupForLine(line).map { processor to it.range } }
        Row {
          var start = 0
          for ((processor, range) in marked.sortedBy { it.second.start }) {
            if (range.start < start) continue
            UiText(lines[index].substring(start, range.start.toInt()))
            Link(lines[index].substring(range.start.toInt(), range.end.toInt())) {
              pluginScope.launch { processor.onClick(popup, line, range) }
            }
            start = range.end.toInt()
          }
          UiText(lines[index].substring(start))
        }
      }
      popup.content?.invoke(this)
      TextInput { typed.trySend(StdinCommand(it)) }
    }
  }
}
