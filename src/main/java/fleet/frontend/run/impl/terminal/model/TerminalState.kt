package fleet.frontend.run.impl.terminal.model

/** The data state of a terminal buffer: the lines it shows. */
data class TerminalState(val lines: List<String> = emptyList())
