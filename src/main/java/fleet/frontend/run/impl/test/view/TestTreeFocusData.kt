/*
 * Publishes focus data for a test tree selection: the selected nodes, whether a rerun should
 * debug, and a navigation entry to their sources.
 */
package fleet.frontend.run.impl.test.view

import fleet.common.run.api.debug
import fleet.common.run.api.requestEntity
import fleet.common.run.api.test.TestNodeEntity
import fleet.compose.foundation.FocusDataContext
import fleet.frontend.navigation.NavigationData
import fleet.frontend.navigation.NavigationDataKeys
import fleet.frontend.run.impl.RunTabEntity

internal class TestTreeFocusData(val selectedNodes: List<TestNodeEntity>, val tab: RunTabEntity, val navigateRequiresSmartMode: Boolean) : Function1<FocusDataContext, Unit> {
  override fun invoke(focusData: FocusDataContext) {
    focusData.put(selectedTestNodes, selectedNodes)
    // If the tab has no latest request, or that request has no task, rerunWithDebug is false.
    focusData.put(rerunWithDebug, requestEntity(tab.runNodeIdentity.latestRoot)?.runTask?.debug ?: false)
    // The lambda reads selectedNodes each time it is called, and mapNotNull drops every node whose
    // viewLocation gives null.
    focusData.put(NavigationDataKeys.navigationData, NavigationData("Navigate to Test Source", navigateRequiresSmartMode, { selectedNodes.mapNotNull { viewLocation(it) } }))
  }
}
