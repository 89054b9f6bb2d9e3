/*
 * Wraps context-action registration as a function object that passes the stored plugin scope and
 * task types to contextActionsForTaskTypes on each call.
 */
package fleet.frontend.run.impl.test.view

import fleet.kernel.plugins.PluginScope
import fleet.protocol.run.TaskType
import noria.model.ActionRegistrar

internal class TestTreeContextActions(val pluginScope: PluginScope, val taskTypes: Set<TaskType>) : Function1<ActionRegistrar, Unit> {
  override fun invoke(buildActions: ActionRegistrar) {
    contextActionsForTaskTypes(buildActions, pluginScope, taskTypes)
  }
}
