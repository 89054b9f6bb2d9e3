/*
 * Drives a terminal view that switches between a main and an alternative buffer, each with its own
 * renderer and persisted data state. bufferBasedTerminalView takes the two states from
 * createTerminalStates, draws whichever buffer isAlternativeBuffer selects, and wraps the chosen
 * state as Terminal or Unknown. createTerminalStates starts a saga that splits each batch of
 * output commands between two channels according to the active buffer. It also starts a coroutine
 * that merges the stdin commands from both renderers and writes each one onto the entity. A
 * floating toolbar overlay redraws the run node's toolbar whenever the terminal state changes.
 */
package fleet.frontend.run.impl.terminal

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import fleet.common.run.api.RunNodeEntity
import fleet.common.run.api.StdinCommand
import fleet.common.run.api.TerminalCommand
import fleet.common.run.api.output.EntityWithOutput
import fleet.compose.theme.launchOnce
import fleet.frontend.localPluginScope
import fleet.frontend.run.impl.terminal.model.TerminalState
import fleet.frontend.ui.db.durableState
import fleet.kernel.saga
import fleet.util.logging.KLogger
import fleet.util.logging.KLoggers
import fleet.util.logging.loggerNameFromSource

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.merge

import noria.Cell
import noria.NoriaContext
import noria.StateCell
import noria.memo
import noria.ui.core.boundary

private val logger: KLogger = KLoggers.logger(loggerNameFromSource {})

/**
 * Returns the active buffer's data state as Terminal only when that buffer's reified data type is
 * exactly TerminalState, since KClass equality does not match subclasses; any other type yields
 * Unknown. viewId is appended to the view and state keys: viewId "2" gives the view key "main2"
 * and the state key "terminalState/main2".
 */
@Composable
internal inline fun <reified MainDataState : Any, reified AlternativeDataState : Any,
        MainSelectorState : Any, AlternativeSelectorState : Any>
NoriaContext.bufferBasedTerminalView(
    runNode: EntityWithOutput,
    isAlternativeBuffer: StateCell<Boolean>,
    mainBufferRenderer: TerminalRenderer<MainDataState, MainSelectorState>,
    alternativeBufferRenderer: TerminalRenderer<AlternativeDataState, AlternativeSelectorState>,
    mainSelectorState: StateCell<MainSelectorState>,
    alternativeSelectorState: StateCell<AlternativeSelectorState>,
    viewId: String = "",
): BufferBasedTerminalViewCell {
    // Built inside memo, so the channels and background work made by createTerminalStates are not
    // rebuilt on every pass while the memo holds.
    val (mainTerminalState, alternativeTerminalState) = memo {
        createTerminalStates(runNode, mainBufferRenderer, alternativeBufferRenderer, isAlternativeBuffer, viewId)
    }
    // Reading the cell here ties this view to buffer switches, and only the active buffer's
    // renderer draws.
    if (isAlternativeBuffer.read()) {
        with(alternativeBufferRenderer) {
            terminalView(
                "alternative$viewId", runNode,
                dataState = alternativeTerminalState,
                selectorState = alternativeSelectorState,
            )
        }
        // The unchecked cast holds because the reified class check on the next line proves the
        // type argument is TerminalState.
        @Suppress("UNCHECKED_CAST")
        return if (AlternativeDataState::class == TerminalState::class)
            BufferBasedTerminalViewCell.Terminal(alternativeTerminalState as StateCell<TerminalState>)
        else
            BufferBasedTerminalViewCell.Unknown(alternativeTerminalState)
    }
    else {
        with(mainBufferRenderer) {
            terminalView(
                "main$viewId", runNode,
                dataState = mainTerminalState,
                selectorState = mainSelectorState,
            )
        }
        // Same exact-class test as the alternative branch, applied to the main buffer's data type.
        @Suppress("UNCHECKED_CAST")
        return if (MainDataState::class == TerminalState::class)
            BufferBasedTerminalViewCell.Terminal(mainTerminalState as StateCell<TerminalState>)
        else
            BufferBasedTerminalViewCell.Unknown(mainTerminalState)
    }
}

/**
 * Overlays the toolbar for [outputHolder] on top of [terminalCell].
 */
@Composable
internal fun BoxScope.TerminalSearchPanelWithFloatingToolbar(
    terminalCell: Cell<TerminalState>,
    outputHolder: EntityWithOutput,
    toolbar: @Composable NoriaContext.(RunNodeEntity, EntityWithOutput) -> Unit,
) {
    // matchParentSize sizes the overlay to the parent's bounds without adding to the parent's
    // measured size.
    Box(modifier = Modifier.matchParentSize(), propagateMinConstraints = true) {
        boundary {
            // subscribe to terminal state changes
            terminalCell.read()
            // Output holders that are not run nodes get no toolbar, because the boundary returns
            // early and draws nothing.
            val runNode = outputHolder as? RunNodeEntity ?: return@boundary
            toolbar(runNode, outputHolder)
        }
    }
}

/**
 * Creates the persisted main and alternative data states for the entity and starts the output
 * routing and stdin forwarding tied to it. stateId suffixes every durable key, so several views of
 * one entity stay apart. Each call makes fresh channels with capacity 1024, and a send to a full
 * one suspends until the consumer catches up.
 */
@Composable
internal fun <MainDataState : Any, AlternativeDataState : Any, MainSelectorState : Any, AlternativeSelectorState: Any> NoriaContext.createTerminalStates(
    outputHolderEntity: EntityWithOutput,
    mainBufferRenderer: TerminalRenderer<MainDataState, MainSelectorState>,
    alternativeBufferRenderer: TerminalRenderer<AlternativeDataState, AlternativeSelectorState>,
    isAlternativeBuffer: StateCell<Boolean>,
    stateId: String,
): Pair<StateCell<MainDataState>, StateCell<AlternativeDataState>> {
    val pluginScope = localPluginScope.current
    val input = Channel<StdinCommand>(1024)
    val mainOutput = Channel<List<TerminalCommand>>(1024)

    val mainTerminalState = durableState(
        outputHolderEntity,
        key = "terminalState/main$stateId",
        default = {
            mainBufferRenderer.initDataState(outputHolderEntity)
        }
    )

    val alternativeOutput = Channel<List<TerminalCommand>>(1024)
    val alternativeTerminalState = durableState(
        outputHolderEntity,
        key = "terminalState/alternative$stateId",
        default = {
            alternativeBufferRenderer.initDataState(outputHolderEntity)
        }
    )

    // The updater is itself a durable state keyed by entity and stateId, and its default block
    // launches both the routing saga and the stdin coroutine.
    durableState(
        outputHolderEntity,
        key = "terminalUpdater$stateId",
        default = {
            pluginScope.saga(outputHolderEntity) {
                while (true) {
                    // receiveCatching tells three cases apart: a batch, a normal close with no
                    // exception that ends the loop, and a failed close whose cause is rethrown.
                    val commands = receiveCatching()
                    if (commands.isSuccess) {
                        // The buffer flag is read for each batch, so a switch redirects the next
                        // batch. The active buffer gets every command and the other buffer only
                        // its share. With batch [a, b] where the alternative renderer consumes b,
                        // alternative mode sends [a] to main and [a, b] to alternative. Main mode
                        // sends [b] to alternative and [a, b] to main.
                        if (isAlternativeBuffer.read()) {
                            mainOutput.send(
                                commands.getOrThrow().filter {
                                    !alternativeBufferRenderer.consumesOutput(it)
                                }
                            )
                            alternativeOutput.send(commands.getOrThrow())
                        }
                        else {
                            alternativeOutput.send(
                                commands.getOrThrow().filter {
                                    alternativeBufferRenderer.consumesOutput(it)
                                }
                            )
                            mainOutput.send(commands.getOrThrow())
                        }
                    }
                    else {
                        val exception = commands.exceptionOrNull()
                        if (exception != null) {
                            throw exception
                        } else {
                            break
                        }
                    }
                }
            }

            launchOnce {
                // This is one sink shared by both renderers as inputFromOutput, and it is also
                // merged below so that what they push reaches the entity.
                val stdinCommands = SaturatedPublisher<StdinCommand>()
                try {
                    coroutineScope {
                        // All four sources feed a single collector, so commands from either
                        // renderer, from the shared sink and from the input channel are written
                        // one at a time as they arrive.
                        merge(
                            mainBufferRenderer.derive(terminalRendererKey = TerminalRendererKey.Main,
                                outputHolder = outputHolderEntity,
                                outputCommands = mainOutput,
                                inputFromOutput = stdinCommands,
                                dataState = mainTerminalState,
                                defaultTerminalStyle = DefaultTerminalStyle(
                                    default = TextStyle.Default,
                                    selection = SelectionStyle.Default,
                                ),
                            ),
                            alternativeBufferRenderer.derive(terminalRendererKey = TerminalRendererKey.Alternative,
                                outputHolder = outputHolderEntity,
                                outputCommands = alternativeOutput,
                                inputFromOutput = stdinCommands,
                                dataState = alternativeTerminalState,
                                defaultTerminalStyle = DefaultTerminalStyle(
                                    default = TextStyle.Default,
                                    selection = SelectionStyle.Default,
                                ),
                            ),
                            stdinCommands,
                            input.consumeAsFlow(),
                        ).collect(object : FlowCollector<StdinCommand> {
                            // Each command is written to the entity's stdinCommandsEntity
                            // attribute in its own transaction. A failure is rethrown as a plugin
                            // exception whose message names the command and the entity.
                            override suspend fun emit(value: StdinCommand) {
                                throwPluginException(message = "Error sending ${wrapForLoggingAndDebugging(value)} to ${wrapForLoggingAndDebugging(outputHolderEntity)}") {
                                    transactOrNull(pluginScope) {
                                        change(outputHolderEntity) {
                                            set(RunNodeEntity.Tty.stdinCommandsEntity, value)
                                        }
                                    }
                                }
                            }
                        })
                    }
                }
                catch (t: Throwable) {
                    // The error is logged and then rethrown, so it still propagates out of
                    // launchOnce rather than being swallowed here.
                    logger.warn(t) { "Error collecting commands from ${wrapForLoggingAndDebugging(outputHolderEntity)}" }
                    throw t
                }
            }
        }
    )

    return mainTerminalState to alternativeTerminalState
}
