/*
 * Builds the list model for a local-history tab's commits by delegating to localHistoryModel,
 * passing the tab's view entity as parent and the tab's pending navigation command.
 */
package fleet.plugins.localHistory.frontend

import fleet.frontend.navigation.viewEntity
import fleet.git.frontend.GitCommitEntity
import fleet.git.frontend.GitCommitListEntity
import fleet.kernel.plugins.PluginScope
import noria.NoriaContext
import noria.impl.RTenterScope
import noria.impl.RTexitScope
import noria.ui.components.list.ListModel

internal class LocalHistoryCustomModel(
  private val pluginScope: PluginScope,
  private val tab: LocalHistoryTabEntity,
  private val list: GitCommitListEntity
) : (NoriaContext) -> ListModel<GitCommitEntity> {
  override fun invoke(context: NoriaContext): ListModel<GitCommitEntity> {
    RTenterScope(context, 3)
    val model = context.localHistoryModel(
      scope = pluginScope,
      parent = tab.viewEntity(),
      commits = list,
      navigationCommand = tab.navigationCommand
    )
    // The scope is exited after the model is built and before it is returned, which balances the
    // RTenterScope call above.
    RTexitScope(context)
    return model
  }
}
