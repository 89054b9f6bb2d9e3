package fleet.frontend.run.api.terminal

import andel.text.TextLine
import andel.text.TextRange
import androidx.compose.ui.Modifier
import fleet.common.smartMode.SmartMode
import fleet.common.smartMode.SmartModeState
import fleet.compose.theme.components.UiText
import noria.NoriaContext
import noria.model.Propagate

/** A style and priority for a range of a terminal line. */
data class TerminalMarkupData(val range: TextRange, val style: String, val priority: Int)

/** Marks up terminal lines and answers clicks on the marked ranges. */
interface TerminalMarkupProcessor {
  fun produceMarkupForLine(line: TextLine): List<TerminalMarkupData>

  suspend fun onClick(popup: TerminalMarkupOnClickPopup, line: TextLine, targetRange: TextRange): Propagate
}

/** The popup a click on markup opens; the terminal renders [content] while it is shown. */
class TerminalMarkupOnClickPopup {
  @Volatile
  var content: (NoriaContext.() -> Unit)? = null

  @Volatile
  var modifier: (NoriaContext.() -> Modifier)? = null

  fun setRenderer(content: NoriaContext.() -> Unit) {
    this.content = content
  }

  fun setRenderer(modifier: NoriaContext.() -> Modifier, content: NoriaContext.() -> Unit) {
    this.modifier = modifier
    this.content = content
  }

  fun hide() {
    content = null
  }
}

fun NoriaContext.filledTerminalPopupModifier(): Modifier = Modifier

object StacktraceMarkupPopupTestKeys {
  object variants {
    fun key(name: String): String = "stacktraceMarkupPopup.variants.$name"
  }
}

/** Shows [message] in [popup] while [block] runs; returns what it returns. */
suspend fun <T> withProgressMessage(popup: TerminalMarkupOnClickPopup, message: String, block: suspend () -> T): T {
  popup.setRenderer { UiText(message) }
  try {
    return block()
  }
  finally {
    popup.hide()
  }
}

/** Asks the host to turn smart mode on; the popup shows that it is starting, and hides once it is on. */
fun enableSmartMode(popup: TerminalMarkupOnClickPopup) {
  SmartMode.turnOn { state -> if (state == SmartModeState.ON) popup.hide() }
}
