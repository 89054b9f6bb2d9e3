/*
 * Turns stack-trace lines in terminal output into clickable links and resolves a clicked link to
 * source locations. A subclass supplies the regex, the resolver and the markup priority.
 * produceMarkupForLine marks the regex's "ref" group as a link. On click, onClick checks smart
 * mode, gathers the stack-trace lines above the clicked one and sends them to the resolver. It
 * then clears the popup, navigates or shows a chooser, depending on how many locations come back.
 */
package fleet.frontend.run.api.terminal

import andel.text.TextLine
import andel.text.TextRange

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import fleet.common.smartMode.SmartModeState
import fleet.common.smartMode.canSmartModeBeTurnedOn
import fleet.common.util.fileAddress
import fleet.compose.theme.components.Icon
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.popupItemCellColors
import fleet.compose.theme.testData
import fleet.frontend.LocalPluginScope
import fleet.frontend.fsd.fileIcon
import fleet.frontend.icons.IconKeys
import fleet.frontend.layout.FleetWindowLayoutEntity
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.lastFocusedWindowLayout
import fleet.frontend.layout.window
import fleet.frontend.navigation.navigate
import fleet.protocol.run.StacktraceResolveLocation
import fleet.protocol.run.StacktraceResolverApi
import fleet.rpc.client.RpcServiceNotReady
import fleet.util.logging.logger

import kotlinx.coroutines.async

import noria.model.Propagate
import noria.model.editorScheme
import noria.ui.components.list.ListItem
import noria.ui.components.list.ListViewOptions
import noria.ui.components.list.defaultConstrainingListCellModifier
import noria.ui.components.list.defaultListCell
import noria.ui.components.list.defaultListItemSpacing
import noria.ui.components.list.listModel
import noria.ui.components.list.listView
import noria.ui.core.focusNode
import noria.ui.text.Link

/**
 * Holds no state of its own; both entry points read only the three abstract members, so one
 * instance can serve any number of lines.
 */
abstract class StacktraceMarkupProcessor : TerminalMarkupProcessor {
  /**
   * Its named group "ref" is the link text; an optional group named "lineNumber" turns on the ":1"
   * padding in onClick.
   */
  protected abstract val stacktraceLinePattern: Regex
  /**
   * When null, clicks pass through with CONTINUE once the smart-mode check has passed.
   */
  protected abstract val resolver: StacktraceResolverApi?
  protected abstract val markupDataPriority: Int


  /**
   * Only the first match on a line is marked, and a match whose "ref" group took no part yields an
   * empty list.
   */
  override fun produceMarkupForLine(line: TextLine): List<TerminalMarkupData> {
    val matchResult = stacktraceLinePattern.find(line.asCharSequence())
    return matchResult?.groups?.get("ref")?.let {
      listOf(
        TerminalMarkupData(
          TextRange(it.range),
          editorScheme.alwaysVisibleLink,
          markupDataPriority
        )
      )
    } ?: emptyList()
  }

  override suspend fun onClick(
      popup: TerminalMarkupOnClickPopup,
      line: TextLine,
      targetRange: TextRange,
  ): Propagate {
    // The closing bracket goes in first so the start index still points at the same character. For
    // a range 3..11, ']' lands at 11, then '[' at 3.
    logger.debug {
      val lineWithSelection = StringBuilder(line.toString())
        .insert(targetRange.end.toInt(), ']')
        .insert(targetRange.start.toInt(), '[')
        .toString()
      "Click on stacktrace line '$lineWithSelection'"
    }
    val smartModeState = fleet.common.smartMode.smartModeState()
    // True here sends the click to the smart-mode prompt instead of the resolver; the STARTING
    // state also takes this branch.
    if (smartModeState.canSmartModeBeTurnedOn()) {
      logger.info { "Cannot process click on stacktrace: smartmode disabled" }
      setSmartModeRenderer(popup, smartModeState)
      return Propagate.CONTINUE
    }

    val stacktraceResolver = resolver ?: return Propagate.CONTINUE

    // Preceding lines that still belong to the stacktrace, oldest first
    val resolutionCandidates =
      generateSequence(line) { it.prev()?.takeIf { prev -> prev.toString().let { str -> str.startsWith("Exception") || str.startsWith("Caused") || stacktraceLinePattern.containsMatchIn(str) } } }
        .drop(1)
        .map { it.toString() }
        .toList()
        .reversed()

    // When the pattern expects a line number but the line has none, ":1" is appended to the reference
    val sanitizedLine =
      stacktraceLinePattern.find(line.toString())?.let {
        // Padding is needed only when the pattern defines "lineNumber" and this match left that
        // group empty; any other case gives null, so the raw line is used.
        if (!stacktraceLinePattern.pattern.contains("?<lineNumber>") || it.groups["lineNumber"] != null) return@let null
        try {
          val ref = requireNotNull(it.groups["ref"])
          // Converts the inclusive last index to the exclusive end position just after the
          // reference.
          val refLast = ref.range.last + 1
          // The empty range refLast..refLast-1 makes replaceRange insert rather than replace. With
          // "ref" at 10..15, ":1" is inserted at 16.
          line.toString().replaceRange(refLast..(refLast - 1), ":1")
        }
        catch (ex: Throwable) {
          // Logs the context lines as well, then falls back to the unmodified line through the
          // null result.
          logger.error(ex) { "While processing stacktrace markup on line: '${line}' exception was thrown. Context:\n${resolutionCandidates.joinToString("\n")}" }
          null
        }
      } ?: line.toString()


    try {
      val positions = withProgressMessage(popup, "Resolving stacktrace source\u2026") {
        logger.debug {
          """
            |Call backend to resolve location:
            |${resolutionCandidates.joinToString("\n|")}
            |$sanitizedLine
          """.trimMargin()
        }
        // The context lines come first and the clicked line is passed on its own, so the resolver
        // can tell which frame was clicked.
        stacktraceResolver.resolveLocation(resolutionCandidates, sanitizedLine)
      }
      logger.info { "Found positions: $positions" }
      when (positions.size) {
        0 -> {
          // No match leaves the popup with empty content and still consumes the click.
          popup.setRenderer {}
          return Propagate.STOP
        }
        1 -> {
          // A single result skips the chooser and opens the location in the active tab group of
          // the last focused window. Without such a layout, nothing happens.
          val currentLayout = lastFocusedWindowLayout() as? FleetWindowLayoutEntity ?: return Propagate.STOP
          val location = positions.single().location
          val window = currentLayout.window()!!
          navigate(location, ShowOpts(requestFocus = true, scrollToCaret = true, tabGroup = currentLayout.mainPanel.active, window = window))
          return Propagate.STOP
        }
        else -> {
          // Two or more results open a focused list with the first item selected, where a click
          // navigates.
          popup.setRenderer({ filledTerminalPopupModifier() }) {
            val pluginScope = LocalPluginScope.current
            Column(modifier = Modifier.sizeIn(minWidth = 80.dp)) {
              UiText("Navigate To", modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp))
              listView(
                listModel(
                  positions.size,
                  options = ListViewOptions(
                    requestFocus = true,
                    selectFirstItem = true,
                    cycleSelection = true,
                    multiSelection = false,
                    contentPadding = PaddingValues(vertical = 1.dp),
                    itemSpacing = defaultListItemSpacing(),
                  ),
                  onClick = { items ->
                    items.singleOrNull()?.let {
                      // The list callback is not suspending, so navigation is launched in the
                      // plugin scope. The popup is hidden before the layout lookup.
                      pluginScope.async {
                        popup.hide()
                        val currentLayout = lastFocusedWindowLayout() as? FleetWindowLayoutEntity ?: return@async null
                        val location = it.location
                        val window = currentLayout.window()!!
                        navigate(location, ShowOpts(requestFocus = true, scrollToCaret = true, tabGroup = currentLayout.mainPanel.active, window = window))
                      }
                    }
                    Propagate.STOP
                  }
                ) { idx ->
                  val location = positions[idx]
                  // Only WithFileIcon entries whose location has a file address get an icon;
                  // Simple entries show text only.
                  val icon = when (location) {
                    is StacktraceResolveLocation.Simple -> null
                    is StacktraceResolveLocation.WithFileIcon -> {
                      location.location.fileAddress?.let { fileIcon(it) }
                    }
                  }
                  // The test key numbers items from 1, so the third entry is keyed "3. " plus its
                  // presentation.
                  ListItem(idx, location) { opts ->
                    val cellModifier = Modifier.testData(StacktraceMarkupPopupTestKeys.variants.key("${idx + 1}. ${location.presentation}"), focusNode)
                      .then(defaultConstrainingListCellModifier)
                    defaultListCell(opts, { popupItemCellColors(it) }, cellModifier) { colors ->
                      icon?.also {
                        Icon(it)
                        Spacer(Modifier.width(4.dp))
                      }
                      UiText(location.presentation, colors.secondaryText)
                    }
                  }
                }
              )
            }
          }
        }
      }
    }
    catch (ex: RpcServiceNotReady) {
      // Covers a backend that is not ready yet; onClick still falls through to STOP, so the click
      // is consumed.
      popup.setRenderer {
        UiText("Resolving stacktrace source is not available. Indexing in progress")
      }
    }
    return Propagate.STOP
  }

  private fun setSmartModeRenderer(
    popup: TerminalMarkupOnClickPopup,
    smartModeState: SmartModeState,
  ) {
    popup.setRenderer {
      Row {
        Icon(IconKeys.smartMode)
        Spacer(Modifier.width(4.dp))
        // While smart mode is starting, the popup only reports progress; in every other state it
        // offers a link that calls enableSmartMode with the same popup.
        if (smartModeState == SmartModeState.STARTING) {
          UiText("Smart Mode is starting\u2026")
        }
        else {
          Link("Enable Smart Mode", onClick = { enableSmartMode(popup) })
          UiText(" to navigate to declaration")
        }
      }
    }
  }

  companion object {
    /**
     * A single logger shared by every subclass instance, so all messages carry this base class's
     * name.
     */
    private val logger = logger<StacktraceMarkupProcessor>()
  }
}
