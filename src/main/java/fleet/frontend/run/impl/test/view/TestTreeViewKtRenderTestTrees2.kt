package fleet.frontend.run.impl.test.view

import fleet.kernel.plugins.PluginScope
import fleet.protocol.run.TaskType
import noria.model.ActionRegistrar

internal class TestTreeViewKtRenderTestTrees2(public val pluginScope: PluginScope, public val taskTypes: Set<TaskType>) : Function1<ActionRegistrar, Unit> {
  /**
   * Registers context actions for these task types under the given plugin scope.
   */
  public override operator fun invoke(buildActions: ActionRegistrar) {
    contextActionsForTaskTypes(buildActions, pluginScope, taskTypes)
  }
}
