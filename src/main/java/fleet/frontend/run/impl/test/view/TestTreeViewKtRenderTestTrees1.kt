package fleet.frontend.run.impl.test.view

import fleet.common.run.api.debug
import fleet.common.run.api.requestEntity
import fleet.common.run.api.test.TestNodeEntity
import fleet.compose.foundation.FocusDataContext
import fleet.frontend.navigation.NavigationData
import fleet.frontend.navigation.NavigationDataKeys
import fleet.frontend.run.impl.RunTabEntity

internal class TestTreeViewKtRenderTestTrees1(public val selectedNodes: List<TestNodeEntity>, public val tab: RunTabEntity, public val navigateRequiresSmartMode: Boolean) : Function1<FocusDataContext, Unit> {
  public override operator fun invoke(focusData: FocusDataContext) {
    focusData.put<List<TestNodeEntity>>(selectedTestNodes, selectedNodes)
    run {
      val key = rerunWithDebug
      // Falls back to false when the latest root has no entity or that entity has no run task.
      val debug = requestEntity(tab.runNodeIdentity.latestRoot)?.runTask?.debug ?: false
      focusData.put<Boolean>(key, debug)
    }
    // Locations are computed only when navigation runs; selected nodes without a view location are
    // dropped.
    focusData.put<NavigationData>(NavigationDataKeys.navigationData, NavigationData("Navigate to Test Source", navigateRequiresSmartMode, { selectedNodes.mapNotNull { viewLocation(it) } }))
  }
}
