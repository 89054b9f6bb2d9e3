/*
 * Gives each run request its own tab and renders that tab. A worker creates a RunTabEntity for
 * every RunRequestEntity match and records the request's uid as latestRoot. The view registered
 * for tab entities looks that request up again, shows a terminal with a Rerun link for each of its
 * run nodes, and then shows the request's test trees.
 */
package fleet.frontend.run.impl

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import fleet.common.run.api.RunNodeEntity
import fleet.common.run.api.RunRequestEntity
import fleet.common.run.api.debug
import fleet.common.run.api.requestEntity
import fleet.common.run.api.requestRerun
import fleet.common.run.api.test.TestTreeEntity
import fleet.frontend.entityView
import fleet.frontend.run.api.terminal.TerminalMarkupProcessor
import fleet.frontend.run.impl.terminal.BufferBasedTerminalViewCell
import fleet.frontend.run.impl.terminal.TerminalBufferRenderer
import fleet.frontend.run.impl.terminal.TerminalSearchPanelWithFloatingToolbar
import fleet.frontend.run.impl.terminal.bufferBasedTerminalView
import fleet.frontend.run.impl.test.view.renderTestTrees
import fleet.frontend.ui.db.durableState
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.worker
import fleet.kernel.rete.each
import fleet.kernel.rete.matchesFlow
import fleet.kernel.rete.withMatch
import fleet.kernel.uid
import kotlinx.serialization.json.JsonElement
import noria.NoriaContext
import noria.ValueCell
import noria.ui.text.Link

/** Gives each new run request a tab, and registers the tab's view. */
internal fun ContributionScope.startRunTabs() {
  worker {
    // The worker creates one new tab for each request match the flow delivers.
    each(RunRequestEntity).matchesFlow().collect { match ->
      match.withMatch { request ->
        change { new(RunTabEntity) { it[RunTabEntity.RunNodeIdentityAttr] = RunNodeIdentity(request.uid) } }
      }
    }
  }
  // Markup processors are passed as a function, so the contributed list is read when the renderer
  // asks for it.
  entityView(RunTabEntity) { tab -> runTabView(tab) { contributed(TerminalMarkupProcessor::class) } }
}

/** Each run node's output in the terminal view with a Rerun toolbar, then the run's test results. */
internal fun NoriaContext.runTabView(tab: RunTabEntity, markupProcessors: () -> List<TerminalMarkupProcessor>) {
  // If no request is found for the recorded uid, the tab renders nothing.
  val request = requestEntity(tab.runNodeIdentity.latestRoot) ?: return
  Column {
    for (runNode in RunNodeEntity.all().filter { it.request == request }) {
      // durableState is keyed by run node and name, so this flag and the renderer below survive
      // re-rendering for the same run node. The renderer shares this flag cell.
      val isAlternativeBuffer = durableState(runNode, "isAlternativeBuffer") { false }
      val renderer = durableState(runNode, "terminalRenderer") { TerminalBufferRenderer(isAlternativeBuffer, markupProcessors) }.read()
      Box {
        val terminal = bufferBasedTerminalView(runNode, isAlternativeBuffer, renderer, renderer, ValueCell(Unit), ValueCell(Unit))
        // The cast requires bufferBasedTerminalView to return the Terminal variant. Any other
        // variant throws ClassCastException here.
        TerminalSearchPanelWithFloatingToolbar((terminal as BufferBasedTerminalViewCell.Terminal).cell, runNode) { _, _ ->
          request.runTask?.let { task -> Link("Rerun") { requestRerun(task.type, emptyList(), task.debug) } }
        }
      }
    }
    // Only the test trees of this tab's request are shown. Their view state is kept per tab and
    // starts as null.
    renderTestTrees(tab, TestTreeEntity.all().filter { it.request == request }, durableState<JsonElement?>(tab, "testTrees") { null })
  }
}
