// Stand-in for the editor's git changes (fleet.git.frontend): what differs between a commit and the working copy, from git diff and git show.
package fleet.git.frontend

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import fleet.diff.frontend.path
import fleet.git.protocol.Oid
import fleet.kernel.HostLoop
import fleet.kernel.change
import fleet.kernel.plugins.PluginScope
import java.io.File
import kotlinx.coroutines.launch

sealed interface GitDiffTarget {
  val base: Oid

  data class WorkingCopy(override val base: Oid) : GitDiffTarget
}

enum class VcsStatus { ADDED, MODIFIED, DELETED, RENAMED }

/** One changed file: its path at [base] ([before]) and in the working copy ([after]). */
data class GitCommitDelta(val before: String?, val after: String?, val vcsStatus: VcsStatus, val worktree: GitWorktree, val base: Oid)

typealias GitDelta = GitCommitDelta

data class DiffSide(val diffEditor: String)

/** Both sides of one changed file and git's patch between them. */
data class DiffPair(val left: DiffSide?, val right: DiffSide?, val diff: String)

data class GitRevisionChanges(override val eid: EID) : Entity {
  companion object : EntityType<GitRevisionChanges>(::GitRevisionChanges) {
    val repositoryAttr = requiredRef<RepositoryEntity>("repository")
    val targetAttr = requiredTransient<GitDiffTarget>("target")
    val stampAttr = requiredTransient<Long>("workingCopyStamp")
    val changesAttr = requiredTransient<List<GitCommitDelta>>("changes")
    val contentsAttr = requiredTransient<Map<String, DiffPair>>("contents")
  }

  val repository by repositoryAttr
  val target by targetAttr
  val stamp by stampAttr
  val changes by changesAttr
  val contents by contentsAttr
}

suspend fun RepositoryEntity.loadDiffPair(delta: GitDelta): DiffPair {
  val dir = delta.worktree.path
  return DiffPair(
    delta.before?.let { DiffSide(git(dir, "show", "${delta.base.oid}:$it")) },
    delta.after?.let { DiffSide(File(dir.child(it).value).readText()) },
    git(dir, "diff", "-M", delta.base.oid, "--", *listOfNotNull(delta.before, delta.after).distinct().toTypedArray()),
  )
}

suspend fun loadRevisionChanges(pluginScope: PluginScope, repo: RepositoryEntity, worktree: GitWorktree, target: GitDiffTarget, loadContents: Boolean) =
  readChanges(repo, worktree, target, loadContents)

@JvmName("loadRevisionChangesIn")
suspend fun PluginScope.loadRevisionChanges(repo: RepositoryEntity, worktree: GitWorktree, target: GitDiffTarget, loadContents: Boolean) =
  readChanges(repo, worktree, target, loadContents)

/** Reads the changes between [target] and the working copy into a new entity, with both sides of each file when [loadContents]. */
private suspend fun readChanges(repo: RepositoryEntity, worktree: GitWorktree, target: GitDiffTarget, loadContents: Boolean): GitRevisionChanges {
  val stamp = repo.stamp
  val fields = git(worktree.path, "diff", "--name-status", "-M", "-z", target.base.oid).split('\u0000').filter { it.isNotEmpty() }.iterator()
  val deltas = buildList {
    for (status in fields) {
      val delta = when (status.first()) {
        'A' -> GitCommitDelta(null, fields.next(), VcsStatus.ADDED, worktree, target.base)
        'D' -> GitCommitDelta(fields.next(), null, VcsStatus.DELETED, worktree, target.base)
        'R' -> GitCommitDelta(fields.next(), fields.next(), VcsStatus.RENAMED, worktree, target.base)
        else -> fields.next().let { GitCommitDelta(it, it, VcsStatus.MODIFIED, worktree, target.base) }
      }
      add(delta)
    }
  }
  val contents = if (loadContents) deltas.associate { it.path to repo.loadDiffPair(it) } else emptyMap()
  return change {
    new(GitRevisionChanges) {
      it[GitRevisionChanges.repositoryAttr] = repo
      it[GitRevisionChanges.targetAttr] = target
      it[GitRevisionChanges.stampAttr] = stamp
      it[GitRevisionChanges.changesAttr] = deltas
      it[GitRevisionChanges.contentsAttr] = contents
    }
  }
}

private val loading = mutableSetOf<Pair<GitDiffTarget, Long>>()

/**
 * The newest changes known between [target] and the working copy, or null while none are. When the working copy changed
 * since, they are read again in the background.
 */
fun findChanges(repo: RepositoryEntity, worktree: GitWorktree, target: GitDiffTarget): GitRevisionChanges? {
  val known = GitRevisionChanges.all().lastOrNull { it.repository == repo && it.target == target }
  val key = target to repo.stamp
  if (known?.stamp != repo.stamp && loading.add(key)) {
    HostLoop.scope.launch {
      try {
        readChanges(repo, worktree, target, true)
      } finally {
        loading.remove(key)
      }
    }
  }
  return known
}
