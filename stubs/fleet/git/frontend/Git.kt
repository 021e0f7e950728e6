// Stand-in for the editor's git part (fleet.git.frontend): repositories, branches, commit lists and changes, read through the git command line.
package fleet.git.frontend

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.Indexing
import com.jetbrains.rhizomedb.entities
import com.jetbrains.rhizomedb.entity
import com.jetbrains.rhizomedb.getRequired
import fleet.api.FileAddress
import fleet.api.LocalExec
import fleet.api.ProtocolPath
import fleet.api.isSuccess
import fleet.git.protocol.GitRef
import fleet.git.protocol.Oid
import fleet.git.protocol.VcsAuthor
import fleet.git.protocol.VcsCommitMeta
import fleet.git.protocol.VcsGraphQuery
import fleet.kernel.change
import kotlinx.serialization.builtins.serializer

data class GitWorktree(val path: ProtocolPath)

data class RepositoryEntity(override val eid: EID) : Entity {
  companion object : EntityType<RepositoryEntity>(::RepositoryEntity) {
    val worktreeAttr = requiredTransient<GitWorktree>("worktree")
    /** Bumped whenever the working copy may have changed, as the file watcher sees it. */
    val stampAttr = requiredTransient<Long>("workingCopyStamp")
  }

  val stamp by stampAttr
}

val RepositoryEntity.worktree: GitWorktree
  @JvmName("worktreeOf") get() = getRequired(RepositoryEntity.worktreeAttr)

fun RepositoryEntity.getWorktree(): GitWorktree = worktree

fun repositories(): Set<RepositoryEntity> = RepositoryEntity.all()

/** Runs git in [dir] and answers its standard output; a failure is thrown with git's own message. */
internal suspend fun git(dir: ProtocolPath, vararg args: String): String {
  val out = LocalExec.exec(listOf("git", *args), dir)
  check(out.exitStatus.isSuccess) { "git ${args.joinToString(" ")}: ${out.stderrString()}" }
  return out.stdoutString()
}

// Branches

data class GitBranch(val refname: String, val oid: Oid, val shortOid: String, val remote: String?)

val GitBranch.local: Boolean get() = refname.startsWith("refs/heads/")

data class GitLocalBranches(val lookup: Map<String, GitBranch>)

data class GitRemoteBranch(val name: String)

data class GitBranchesState(override val eid: EID) : Entity {
  companion object : EntityType<GitBranchesState>(::GitBranchesState) {
    val repositoryAttr = requiredRef<RepositoryEntity>("repository")
    val localBranchesAttr = requiredTransient<GitLocalBranches>("localBranches")
  }

  val localBranches by localBranchesAttr
}

interface GitRefEntity : Entity {
  fun commit(): GitRef.Commit?
}

data class GitBranchEntity(override val eid: EID) : GitRefEntity {
  companion object : EntityType<GitBranchEntity>(::GitBranchEntity) {
    val refnameAttr = requiredValue("refname", String.serializer(), Indexing.INDEXED)
    val repositoryAttr = requiredRef<RepositoryEntity>("repository")
    val commitAttr = optionalTransient<GitRef.Commit>("commit")
  }

  val refname by refnameAttr
  val repository by repositoryAttr

  override fun commit() = com.jetbrains.rhizomedb.DB.get(eid, commitAttr)
}

private suspend fun forEachRef(repository: RepositoryEntity, pattern: String): List<GitBranch> =
  git(repository.worktree.path, "for-each-ref", "--format=%(refname)%00%(objectname)%00%(objectname:short)%00%(upstream:short)", pattern)
    .lines().filter { it.isNotEmpty() }.map { line ->
      val (refname, oid, short, upstream) = line.split('\u0000')
      GitBranch(refname, Oid(oid), short, upstream.ifEmpty { null })
    }

suspend fun findBranch(repository: RepositoryEntity, refname: String): GitBranch? =
  forEachRef(repository, refname).firstOrNull { it.refname == refname }

fun ChangeScope.upsertBranch(repository: RepositoryEntity, refname: String, commit: GitRef.Commit, local: Boolean, remote: GitRemoteBranch?): GitBranchEntity {
  val branch = entities(GitBranchEntity.refnameAttr, refname).firstOrNull { it.repository == repository }
    ?: new(GitBranchEntity) { it[GitBranchEntity.refnameAttr] = refname; it[GitBranchEntity.repositoryAttr] = repository }
  branch[GitBranchEntity.commitAttr] = commit
  return branch
}

/** The host's part, as the editor's file watcher would do it: reads the local branches again and marks the working copy changed. */
suspend fun refreshRepository(repository: RepositoryEntity) {
  val branches = forEachRef(repository, "refs/heads").associateBy { it.refname }
  change {
    val state = entity(GitBranchesState.repositoryAttr, repository)
      ?: new(GitBranchesState) { it[GitBranchesState.repositoryAttr] = repository; it[GitBranchesState.localBranchesAttr] = GitLocalBranches(emptyMap()) }
    state[GitBranchesState.localBranchesAttr] = GitLocalBranches(branches)
    GitBranchEntity.all().filter { it.repository == repository }.forEach { entity ->
      entity[GitBranchEntity.commitAttr] = branches[entity.refname]?.let { GitRef.Commit(it.oid, it.shortOid) }
    }
    repository[RepositoryEntity.stampAttr] = repository.stamp + 1
  }
}

// Commits and commit lists

data class GitCommitEntity(override val eid: EID) : Entity {
  companion object : EntityType<GitCommitEntity>(::GitCommitEntity) {
    val idAttr = requiredTransient<Oid>("id")
    val metaAttr = optionalTransient<VcsCommitMeta>("meta")
  }

  val id by idAttr
  val meta by metaAttr
}

enum class CommitNodeOrder { Middle, Last }

/** How one commit is drawn in the graph: [order] is Last for a commit with no parents, where history ends. */
data class CommitNodePresentation(val order: CommitNodeOrder) {
  val kind: CommitNodeOrder get() = order
}

/** The commits loaded so far, by their offset in the log. */
data class CommitGraphLinearPresentation(private val byOffset: Map<Int, Pair<GitCommitEntity, CommitNodePresentation>>) {
  val result: List<Pair<GitCommitEntity, CommitNodePresentation>> get() = byOffset.toSortedMap().values.toList()
  val maxLogOffset: Int get() = byOffset.keys.maxOrNull() ?: 0

  operator fun plus(loaded: Map<Int, Pair<GitCommitEntity, CommitNodePresentation>>) = CommitGraphLinearPresentation(byOffset + loaded)

  companion object {
    fun empty() = CommitGraphLinearPresentation(emptyMap())
  }
}

data class CommitViewOptions(val color: androidx.compose.ui.graphics.Color, val showGraph: Boolean)

data class GitPathFilter(val fileAddress: FileAddress? = null)

data class GitAuthorFilter(val author: String? = null) {
  fun vcsAuthor(): VcsAuthor? = author?.let(::VcsAuthor)
}

data class GitCommitListEntity(override val eid: EID) : Entity {
  companion object : EntityType<GitCommitListEntity>(::GitCommitListEntity) {
    val repositoryAttr = requiredRef<RepositoryEntity>("repository")
    val refAttr = requiredRef<GitRefEntity>("ref")
    val presentationAttr = requiredTransient<CommitGraphLinearPresentation>("presentation")
    val pathFilterAttr = requiredTransient<GitPathFilter>("pathFilter")
    val authorFilterAttr = requiredTransient<GitAuthorFilter>("authorFilter")
    val textFilterAttr = optionalTransient<String>("textFilter")
    val commitHintAttr = optionalTransient<GitRef.Commit>("commitHint")
  }

  val repository by repositoryAttr
  val presentation by presentationAttr
  val pathFilter by pathFilterAttr
  val authorFilter by authorFilterAttr
  val textFilter by textFilterAttr
  val commitHint by commitHintAttr

  fun refOrHead(): GitRefEntity = getRequired(refAttr)
}

/** The list of [ref]'s history, one per repository and ref. */
fun ChangeScope.createCommitList(repository: RepositoryEntity, ref: GitRefEntity): GitCommitListEntity =
  GitCommitListEntity.all().firstOrNull { it.repository == repository && it.refOrHead().eid == ref.eid }
    ?: new(GitCommitListEntity) {
      it[GitCommitListEntity.repositoryAttr] = repository
      it[GitCommitListEntity.refAttr] = ref
      it[GitCommitListEntity.presentationAttr] = CommitGraphLinearPresentation.empty()
      it[GitCommitListEntity.pathFilterAttr] = GitPathFilter()
      it[GitCommitListEntity.authorFilterAttr] = GitAuthorFilter()
    }

/** Loads the page that [query] asks for into [list], [prefetchCount] commits at most. */
suspend fun loadCommits(list: GitCommitListEntity, prefetchCount: Int, singleBatch: Boolean, query: () -> VcsGraphQuery) {
  val q = query()
  val ref = when (val r = q.ref) { is GitRef.Commit -> r.oid.oid }
  val args = listOf("log", "--format=%H%x1f%P%x1f%at%x1f%B%x1e", "--skip=${q.offset}", "-n", "$prefetchCount") +
    listOfNotNull(q.textFilter?.let { "--grep=$it" }) + q.authors.map { "--author=${it.name}" } + ref + "--" + q.paths
  val metas = git(list.repository.worktree.path, *args.toTypedArray()).split('\u001e').map { it.trimStart('\n') }.filter { it.isNotEmpty() }.map {
    val (hash, parents, time, text) = it.split('\u001f', limit = 4)
    VcsCommitMeta(Oid(hash), parents.split(' ').filter { p -> p.isNotEmpty() }.map(::Oid), time.toLong(), text)
  }
  change {
    val loaded = metas.withIndex().associate { (i, meta) ->
      val commit = entities(GitCommitEntity.idAttr, meta.oid).firstOrNull() ?: new(GitCommitEntity) { it[GitCommitEntity.idAttr] = meta.oid }
      commit[GitCommitEntity.metaAttr] = meta
      q.offset + i to (commit to CommitNodePresentation(if (meta.parents.isEmpty()) CommitNodeOrder.Last else CommitNodeOrder.Middle))
    }
    list[GitCommitListEntity.presentationAttr] = list.presentation + loaded
  }
}
