/*
 * Opens a modal restore dialog for a chosen git revision and finds the workspace's git local
 * history. Both restore functions work the same way. They look up the repository and return
 * quietly if none is found. They then load the changes between the working copy and the target
 * revision. Inside one change block they create a RestoreDialogEntity marked unconfirmed and show
 * it on the last focused window's layout. The commit extension always uses REVERT and the commit's
 * own author time, while restoreSnapshot takes the dialog type from its caller.
 */
package fleet.plugins.localHistory.frontend

import com.jetbrains.rhizomedb.entities

import fleet.common.fs.SharedWorkspaceRootEntity
import fleet.frontend.layout.layout
import fleet.frontend.layout.lastFocusedWindow
import fleet.frontend.layout.showDialog
import fleet.git.frontend.GitCommitEntity
import fleet.git.frontend.GitDiffTarget
import fleet.git.frontend.RepositoryEntity
import fleet.git.frontend.getWorktree
import fleet.git.frontend.loadRevisionChanges
import fleet.git.protocol.Oid
import fleet.kernel.change
import fleet.kernel.plugins.PluginScope
import fleet.navigation.common.api.ViewTypeId

import noria.ui.components.DialogFocusPolicy

const val LocalHistoryEnabled = false

val LocalHistoryTypeId = ViewTypeId<LocalHistoryLocation>("snapshots")

internal const val LocalHistoryName = "Snapshots"

suspend fun GitCommitEntity.restore(pluginScope: PluginScope) {
  val targetHash = GitHash(this.id.oid)
  val repo = RepositoryEntity.singleOrNull()
  // Null when the commit has no meta; the null is still stored as the dialog's target time.
  val time = this.meta?.authorTimestampSec
  // The hash and time are read first, but without a repository nothing is loaded or shown.
  if (repo == null) return
  val worktree = repo.getWorktree()
  val target = GitDiffTarget.WorkingCopy(Oid(targetHash.sha))
  val changes = loadRevisionChanges(pluginScope, repo, worktree, target, true)
  // Creating the dialog entity and showing the dialog happen in the same change block, so the
  // dialog is opened with its data already in place.
  change {
    showDialog(
      layout = layout(lastFocusedWindow()),
      dialogKey = RestoreDialogKey,
      dataProvider = new(RestoreDialogEntity) {
        it[RestoreDialogEntity.TargetHashAttr] = targetHash
        it[RestoreDialogEntity.GitRevisionChangesAttr] = changes
        it[RestoreDialogEntity.RestoreDialogTypeAttr] = RestoreDialogType.REVERT
        it[RestoreDialogEntity.TargetTimeAttr] = time
        it[RestoreDialogEntity.ConfirmedAttr] = false
      },
      focusPolicy = DialogFocusPolicy.MODAL,
    )
  }
}

suspend fun restoreSnapshot(pluginScope: PluginScope, targetHash: GitHash, actionType: RestoreDialogType, overrideTime: Long? = null) {
  val repo = RepositoryEntity.singleOrNull()
  // A given overrideTime is used as is; otherwise the time comes from the first loaded commit
  // whose id matches the hash, and stays null if there is no such commit or it has no meta.
  val time = overrideTime
             ?: entities(GitCommitEntity.idAttr, Oid(targetHash.sha)).firstOrNull()?.meta?.authorTimestampSec
  if (repo == null) return
  val worktree = repo.getWorktree()
  val target = GitDiffTarget.WorkingCopy(Oid(targetHash.sha))
  val changes = loadRevisionChanges(pluginScope, repo, worktree, target, true)
  change {
    showDialog(
      layout = layout(lastFocusedWindow()),
      dialogKey = RestoreDialogKey,
      dataProvider = new(RestoreDialogEntity) {
        it[RestoreDialogEntity.TargetHashAttr] = targetHash
        it[RestoreDialogEntity.GitRevisionChangesAttr] = changes
        it[RestoreDialogEntity.RestoreDialogTypeAttr] = actionType
        it[RestoreDialogEntity.TargetTimeAttr] = time
        it[RestoreDialogEntity.ConfirmedAttr] = false
      },
      focusPolicy = DialogFocusPolicy.MODAL,
    )
  }
}

suspend fun gitLocalHistoryOrNull(): GitLocalHistory? {
  val workspaceRoot = SharedWorkspaceRootEntity.all().singleOrNull()
  val repo = RepositoryEntity.all().singleOrNull()
  // singleOrNull yields null for zero or for several roots or repositories, so either case gives
  // no history.
  return if (workspaceRoot == null || repo == null) null
  else GitLocalHistory.fromPath(workspaceRoot.dirAddress)
}
