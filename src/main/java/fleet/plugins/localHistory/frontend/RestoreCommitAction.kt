/*
 * Suspending action that restores the captured commit through the plugin scope; the CoroutineScope
 * it receives is never used.
 */
package fleet.plugins.localHistory.frontend

import fleet.git.frontend.GitCommitEntity
import fleet.kernel.plugins.PluginScope
import kotlinx.coroutines.CoroutineScope

internal class RestoreCommitAction(
  private val commit: GitCommitEntity,
  private val pluginScope: PluginScope
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    commit.restore(pluginScope)
  }
}
