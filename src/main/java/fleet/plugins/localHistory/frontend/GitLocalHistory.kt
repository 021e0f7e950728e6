package fleet.plugins.localHistory.frontend

import fleet.api.ExecApi
import fleet.api.FileAddress
import fleet.api.FsApi
import fleet.api.ProtocolPath
import fleet.api.getExitCode
import fleet.api.isSuccess
import fleet.common.topology.Host
import fleet.util.logging.KLoggers

@Suppress("UNUSED")
class GitLocalHistory internal constructor(
    private val git: GitCli,
    private val fs: FsApi,
) {
    constructor(fs: FsApi, exec: ExecApi, workingCopy: ProtocolPath) : this(GitCli(exec, workingCopy), fs)

    companion object {
        internal val logger = KLoggers.logger(GitLocalHistory::class)

        suspend fun fromPath(path: FileAddress): GitLocalHistory? {
            val host = Host.lookup(path.hostId) ?: return null
            val git = GitCli(host.exec, path.path)
            val result = git.run("rev-parse", "--show-top-level")
            if (result.exitStatus.isSuccess) {
                return GitLocalHistory(git, host.fs)
            } else {
                return null
            }
        }
    }

    private suspend fun ensureShadowBranchExists(): Boolean {
        val result = git.runUnchecked("show-ref", "--verify", "--quiet", "refs/heads/fleet-local-history")
        // show-ref exits 1 only when the ref is missing. Any other failure is thrown by
        // ensureSuccessfull.
        if (result.exitStatus.exitCode == 1) {
            git.run("branch", "--quiet", "fleet-local-history")
            return true
        } else {
            result.ensureSuccessfull()
            return false
        }
    }

    suspend fun snapshot(presentableName: String): GitLocalHistorySnapshotResult {
        // --no-optional-locks keeps status from refreshing the index, so a snapshot does not take
        // a lock other git processes may be waiting on. Untracked files are left out of the
        // snapshot.
        val getDiffOutput = git.run("--no-optional-locks", "status", "--porcelain=v2", "--short", "--untracked-files=no")
        val getDiffLines = getDiffOutput
            .stdoutString()
            .trimEnd()
            .lines()
            .filter { it.isNotEmpty() }
            .map { GitStatusLine.parse(it) }
            .toList()
        // Any conflicted entry aborts before a tree is built or the shadow branch is touched.
        val conflict = getDiffLines.firstOrNull { it.isConflict() }
        if (conflict != null) {
            logger.error { "Conflict detected: ${conflict.file}" }
            return GitLocalHistorySnapshotResult.Conflict("Conflict: ${conflict.file}")
        }

        val currentCommit = git.run("rev-parse", "HEAD").toGitHash()
        // 16384 is the git tree mode 040000 written in decimal
        val root = GitTreeNode("/", currentCommit, octalMode = 16384, objectType = GitObjectType.TREE, GitTreeNode.load(git, currentCommit))
        for (line in getDiffLines) {
            when (val file = line.file) {
                is GitStatusLineFile.FileChanged -> root.patch(fs, git, file.path)
                is GitStatusLineFile.FileMoved -> {
                    // A move changes two paths, so both are patched to match the working copy.
                    root.patch(fs, git, file.fromPath)
                    root.patch(fs, git, file.toPath)
                }
            }
        }

        val treeHash = root.mktree(git)
        ensureShadowBranchExists()
        // With two arguments rev-parse prints two lines: the branch tip commit, then its tree.
        val (commit, treeHash2) = git
            .run("rev-parse", "fleet-local-history", "fleet-local-history" + "^{tree}")
            .stdoutString()
            .trimEnd()
            .lines()
            .map { GitHash(it) }
        // An identical tree means nothing changed since the last snapshot, so no commit is made.
        if (treeHash == treeHash2) {
            return GitLocalHistorySnapshotResult.NoUnsavedChanges(commit)
        }

        val commitTree = git.run(
            "commit-tree", treeHash.sha, "-m",
            "[fleet-local-history] $presentableName", "-p", commit.sha
        ).toGitHash()
        // Only the shadow branch moves. HEAD and the current branch stay put.
        git
            .run("branch", "-f", "fleet-local-history", commitTree.sha)

        return GitLocalHistorySnapshotResult.Success(commitTree)
    }

    /**
     * Attempt to restore working copy to the given commit.
     */
    suspend fun restore(targetHash: GitHash): GitHash? {
        val hashBeforeRestoring = snapshot("Before Restoring to ${targetHash.sha.take(12)}").hashOrNull() ?: return null // return null if making snapshot fails.

        // Checking out with a pathspec rewrites the files from the target without moving HEAD.
        val output = git.run("checkout", targetHash.sha, "--", ".")
        logger.info { "Restored to ${targetHash.sha}, result: \n${output.stdoutString()}" }
        logger.error { "Restored to ${targetHash.sha}, error: \n${output.stderrString()}" }
        return hashBeforeRestoring
    }
}
