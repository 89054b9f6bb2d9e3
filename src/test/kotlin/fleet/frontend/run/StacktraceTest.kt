/*
 * Tests how a stacktrace markup processor marks the file reference in a terminal line, and what a
 * click on that reference does. Each test takes one line of the shared TRACE list, makes markup
 * for it and passes the single markup range to onClick with the shared popup. It then checks the
 * returned Propagate value, the navigations recorded in Navigation.opened and the texts rendered
 * from the popup content. setUp puts smart mode, the last focused layout and the navigation record
 * back before every test, because tests change these global objects.
 */
package fleet.frontend.run

import andel.text.TextLine
import andel.text.TextRange
import fleet.common.smartMode.SmartMode
import fleet.common.smartMode.SmartModeState
import fleet.frontend.layout.FleetWindowLayoutEntity
import fleet.frontend.layout.Layouts
import fleet.frontend.layout.Panel
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.TabGroup
import fleet.frontend.layout.WindowEntity
import fleet.frontend.navigation.Navigation
import fleet.frontend.run.api.terminal.StacktraceMarkupProcessor
import fleet.frontend.run.api.terminal.TerminalMarkupData
import fleet.frontend.run.api.terminal.TerminalMarkupOnClickPopup
import fleet.host.Host
import fleet.host.WorkspaceStacktraceResolver
import fleet.protocol.run.StacktraceResolverApi
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import noria.model.Propagate
import noria.render

/** A processor as another plug-in would write it. */
class KotlinStacktraceProcessor(override val resolver: StacktraceResolverApi?) : StacktraceMarkupProcessor() {
  /**
   * Matches a tab, "at ", a dotted name, then inside parentheses a file name with an extension as
   * ref and an optional ":digits" as lineNumber. For "\tat a.Main.run(Main.kt:3)" ref is "Main.kt"
   * and lineNumber is "3"; for "\tat a.Util.go(Util.kt)" lineNumber is absent.
   */
  override val stacktraceLinePattern = Regex("""\tat [\w.$]+\((?<ref>[\w$]+\.\w+)(:(?<lineNumber>\d+))?\)""")
  /**
   * This 7 comes back as the third value of each TerminalMarkupData the tests expect.
   */
  override val markupDataPriority = 7
}

/**
 * Index 0 has no stack frame and gets no markup. Index 2 has a line number and index 4 has none.
 * The lines above index 4, at indices 1 to 3, are what the resolver is expected to receive.
 */
private val TRACE = listOf("noise", "Exception in thread \"main\" java.lang.IllegalStateException", "\tat a.Main.run(Main.kt:3)",
                           "Caused by: java.lang.Error", "\tat a.Util.go(Util.kt)", "\tat a.Two.go(Two.kt:5)")

class StacktraceTest {
  private val popup = TerminalMarkupOnClickPopup()
  private val window = WindowEntity("main")

  // A TextLine over TRACE can reach the lines above it through prev().
  private fun line(index: Int) = TextLine(TRACE, index)

  // single() fails the test unless the line yields exactly one markup range. runBlocking is needed
  // because onClick suspends. By default the clicked reference is resolved against this host's
  // workspace folder.
  private fun Host.click(index: Int, processor: StacktraceMarkupProcessor = KotlinStacktraceProcessor(WorkspaceStacktraceResolver(folder))) =
    runBlocking { processor.onClick(popup, line(index), processor.produceMarkupForLine(line(index)).single().range) }

  // When popup.content is null nothing is rendered and the list is empty. Only text and link nodes
  // are kept, so the result reads as the sentence a user sees.
  private fun popupText() = render { popup.content?.invoke(this) }.all().filter { it.kind == "text" || it.kind == "link" }.map { it.text }.toList()

  @BeforeTest
  fun setUp() {
    SmartMode.state = SmartModeState.ON
    Layouts.lastFocused = FleetWindowLayoutEntity(window, Panel(TabGroup("editors")))
    Navigation.opened.clear()
  }

  @Test
  fun `the reference of a stack line is marked as a link`() {
    val processor = KotlinStacktraceProcessor(null)
    // In "\tat a.Main.run(Main.kt:3)" the "(" sits at index 14, so "Main.kt" spans 15 to 22, end
    // exclusive. The ":3" is not part of the link.
    assertEquals(listOf(TerminalMarkupData(TextRange(15, 22), "link", 7)), processor.produceMarkupForLine(line(2)))
    assertTrue(processor.produceMarkupForLine(line(0)).isEmpty())
  }

  @Test
  fun `a click on a reference to one file navigates to its line`() = withHost("src/Main.kt" to "fun main() {}\n") { host ->
    assertEquals(Propagate.STOP, host.click(2))
    val (location, opts) = Navigation.opened.single()
    // The line number 3 comes from ":3" in the trace line, and the file is the only Main.kt in the
    // workspace.
    assertEquals(host.path("src/Main.kt").toString() to 3, location.file.path to location.line)
    // The tab group and window are those of the layout set as last focused in setUp.
    assertEquals(ShowOpts(requestFocus = true, scrollToCaret = true, tabGroup = TabGroup("editors"), window = window), opts)
    assertNull(popup.content)
  }

  @Test
  fun `with smart mode off the popup offers to enable it`() = withHost { host ->
    SmartMode.state = SmartModeState.OFF
    // CONTINUE here, unlike STOP after a navigation, goes with a popup being left open.
    assertEquals(Propagate.CONTINUE, host.click(2))
    val tree = render { popup.content?.invoke(this) }
    assertEquals(listOf("Enable Smart Mode", " to navigate to declaration"), popupText())
    // Clicking the link in the popup must switch smart mode on.
    tree.find("Enable Smart Mode")!!.onClick!!()
    assertEquals(SmartModeState.ON, SmartMode.state)
    // The STARTING state gets its own message, and neither state opens anything.
    SmartMode.state = SmartModeState.STARTING
    host.click(2)
    assertEquals(listOf("Smart Mode is starting\u2026"), popupText())
    assertTrue(Navigation.opened.isEmpty())
  }

  @Test
  fun `a reference to several files offers a chooser`() = withHost("a/Main.kt" to "", "b/Main.kt" to "") { host ->
    assertEquals(Propagate.STOP, host.click(2))
    val tree = render { popup.content?.invoke(this) }
    assertEquals(listOf("Navigate To", "a/Main.kt:3", "b/Main.kt:3"), popupText())
    tree.all().filter { it.kind == "item" }.last().onClick!!()
    // The pause lets the navigation started by the item's click finish before Navigation.opened is
    // read.
    Thread.sleep(200)
    assertEquals(host.path("b/Main.kt").toString(), Navigation.opened.single().first.file.path)
    assertNull(popup.content)
  }

  @Test
  fun `a reference to no file empties the popup, and indexing is said`() = withHost { host ->
    assertEquals(Propagate.STOP, host.click(2))
    // No file matches, yet the click still returns STOP with an empty popup.
    assertEquals(emptyList(), popupText())
    val resolver = WorkspaceStacktraceResolver(host.folder).apply { indexing = true }
    host.click(2, KotlinStacktraceProcessor(resolver))
    assertEquals(listOf("Resolving stacktrace source is not available. Indexing in progress"), popupText())
  }

  @Test
  fun `the resolver gets the preceding stack lines and a line number`() = withHost { host ->
    val resolver = WorkspaceStacktraceResolver(host.folder)
    host.click(4, KotlinStacktraceProcessor(resolver))
    assertEquals(TRACE.subList(1, 4) to "\tat a.Util.go(Util.kt:1)", resolver.requests.single())
  }

  @Test
  fun `without a resolver or a focused layout nothing opens`() = withHost("src/Main.kt" to "") { host ->
    assertEquals(Propagate.CONTINUE, host.click(2, KotlinStacktraceProcessor(null)))
    Layouts.lastFocused = null
    // Without a focused layout the click still returns STOP but opens nothing.
    assertEquals(Propagate.STOP, host.click(2))
    assertTrue(Navigation.opened.isEmpty())
  }
}
