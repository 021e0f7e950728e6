/*
 * Builds a click handler for a commit entry; each call of the returned lambda starts a saga in the
 * plugin scope that resolves the worktree, loads changes for the commit's working-copy target and
 * logs them.
 */
package fleet.plugins.localHistory.frontend

import fleet.git.frontend.GitCommitEntity
import fleet.git.frontend.GitDiffTarget
import fleet.git.frontend.RepositoryEntity
import fleet.git.frontend.getWorktree
import fleet.git.frontend.loadRevisionChanges
import fleet.git.protocol.getMessage
import fleet.kernel.plugins.PluginScope
import fleet.kernel.saga

// Loads the working-copy changes of the commit and reports them in the debug log.
internal fun CommitChangesAction(
  repo: RepositoryEntity,
  pluginScope: PluginScope,
  item: GitCommitEntity,
): () -> Unit = {
  pluginScope.saga {
    val workTree = repo.getWorktree()
    val target = GitDiffTarget.WorkingCopy(item.id)
    val changes = pluginScope.loadRevisionChanges(repo, workTree, target, true)

    // When the commit has no metadata, the commit id names it in the log line instead of the
    // message.
    LocalHistoryPlugin.logger.debug { "LOADED CHANGES FOR ${item.meta?.getMessage() ?: item.id} - $changes" }
  }
}
