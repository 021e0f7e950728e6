/*
 * Saves the working copy's uncommitted state as commits on a separate git branch, and restores
 * files from those commits, all through the git command line. snapshot reads the porcelain status
 * and stops on any conflict. It then starts from HEAD's tree, patches in each path the status
 * reports, writes the result with mktree, and commits it onto the shadow branch with the previous
 * snapshot as parent. If the tree is unchanged, it skips the commit. restore takes a snapshot
 * before checking files out, so the returned hash leads back to the earlier state.
 */
package fleet.plugins.localHistory.frontend

import fleet.api.ExecApi
import fleet.api.ExitStatus
import fleet.api.FileAddress
import fleet.api.FsApi
import fleet.api.ProtocolPath
import fleet.api.exitCode
import fleet.api.exec.ProcessOutput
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

        // Returns null when the host id is unknown or when rev-parse fails because the path lies
        // outside any git working copy.
        suspend fun fromPath(path: FileAddress): GitLocalHistory? {
            val host = Host.lookup(path.hostId) ?: return null
            val git = GitCli(host.exec, path.path)
            val result = git.run("rev-parse", "--show-toplevel")
            if (result.exitStatus.isSuccess) {
                // git runs at the top level, so status, ls-tree and checkout see the whole working copy.
                return GitLocalHistory(host.fs, host.exec, ProtocolPath(result.stdoutString().trimEnd()))
            } else {
                return null
            }
        }
    }

    private suspend fun ensureShadowBranchExists(): Boolean {
        // With --verify --quiet, show-ref exits 1 when the ref is missing; any other non-zero code
        // throws through ensureSuccessfull.
        val result = git.runUnchecked("show-ref", "--verify", "--quiet", "refs/heads/$LOCAL_HISTORY_BRANCH_NAME")
        if (result.exitStatus.exitCode == 1) {
            // The new branch points at the current HEAD, so the first snapshot's parent is the
            // HEAD commit.
            git.run("branch", "--quiet", LOCAL_HISTORY_BRANCH_NAME)
            return true
        } else {
            result.ensureSuccessfull()
            return false
        }
    }

    suspend fun snapshot(presentableName: String): GitLocalHistorySnapshotResult {
        // Untracked files are excluded, so newly created files that were never added stay out of
        // every snapshot.
        val statusLines = git.run("--no-optional-locks", "status", "--porcelain=v2", "--short", "--untracked-files=no")
            .stdoutString()
            .trimEnd()
            .lines()
            .filter { it.isNotEmpty() }
            .map { GitStatusLine.parse(it) }
        val conflict = statusLines.firstOrNull { it.isConflict }
        if (conflict != null) {
            logger.error { "Conflict detected: ${conflict.file}" }
            return GitLocalHistorySnapshotResult.Conflict("Conflict: ${conflict.file}")
        }

        val currentCommit = git.run("rev-parse", "HEAD").toGitHash()
        // The tree starts as HEAD's full tree; only the entries for paths named by status get
        // patched.
        val root = GitTreeNode("/", currentCommit, mode = S_IFDIR, type = GitObjectType.TREE, GitTreeNode.load(git, currentCommit))
        for (line in statusLines) {
            when (val file = line.file) {
                is GitStatusLineFile.FileChanged -> root.patch(fs, git, file.path)
                is GitStatusLineFile.FileMoved -> {
                    // Both the source and the destination of a move are patched, so the tree
                    // reflects the file system at both paths.
                    root.patch(fs, git, file.fromPath)
                    root.patch(fs, git, file.toPath)
                }
            }
        }

        val treeHash = root.mktree(git)
        ensureShadowBranchExists()
        // rev-parse prints one line per argument, in order, which gives the branch commit first
        // and then its tree hash.
        val (lastSnapshot, lastSnapshotTree) = git
            .run("rev-parse", LOCAL_HISTORY_BRANCH_NAME, "$LOCAL_HISTORY_BRANCH_NAME^{tree}")
            .stdoutString()
            .trimEnd()
            .lines()
            .map { GitHash(it) }
        // Identical content yields an identical tree hash, so an unchanged working copy creates no
        // empty commit.
        if (treeHash == lastSnapshotTree) {
            return GitLocalHistorySnapshotResult.NoUnsavedChanges(lastSnapshot)
        }

        // commit-tree only creates the commit object; neither HEAD nor the checked-out branch
        // moves.
        val newSnapshot = git.run(
            "commit-tree", treeHash.sha, "-m",
            "[fleet-local-history] $presentableName", "-p", lastSnapshot.sha
        ).toGitHash()
        git
            .run("branch", "-f", LOCAL_HISTORY_BRANCH_NAME, newSnapshot.sha)

        return GitLocalHistorySnapshotResult.Success(newSnapshot)
    }

    /**
     * Attempt to restore working copy to the given commit.
     */
    suspend fun restore(targetHash: GitHash): GitHash? {
        // A Conflict result maps to null, so nothing is checked out while conflicts exist.
        val hashBeforeRestoring = snapshot("Before Restoring to ${targetHash.sha.take(12)}").hashOrNull() ?: return null // return null if making snapshot fails.

        // Checking out with a pathspec rewrites files from the target tree without moving HEAD.
        val output = git.run("checkout", targetHash.sha, "--", ".")
        logger.info { "Restored to ${targetHash.sha}, result: \n${output.stdoutString()}" }
        logger.error { "Restored to ${targetHash.sha}, error: \n${output.stderrString()}" }
        return hashBeforeRestoring
    }
}

internal const val LOCAL_HISTORY_BRANCH_NAME = "fleet-local-history"

/**
 * NoUnsavedChanges yields the existing latest snapshot, which still matches the working copy.
 */
internal fun GitLocalHistorySnapshotResult.hashOrNull(): GitHash? = when (this) {
  is GitLocalHistorySnapshotResult.Success -> hash
  is GitLocalHistorySnapshotResult.NoUnsavedChanges -> actualHash
  is GitLocalHistorySnapshotResult.Conflict -> null
}

/**
 * Throws on a non-zero exit; trimEnd drops the trailing newline from git's output.
 */
internal fun ProcessOutput.toGitHash(): GitHash = GitHash(ensureSuccessfull().stdoutString().trimEnd())

// File mode bits used in git tree entries (octal values in the comments)
internal const val S_IFDIR = 16384 // "40000" Directory
internal const val S_IFREG = 32768 // "100000" Regular file
internal const val S_IFLNK = 40960 // "120000" Symbolic link
internal const val S_IXUSR = 64 // "100" Owner execute
internal const val GIT_PERM_REG = 420 // "644" -rw-r--r-- regular file
internal const val GIT_PERM_EXE = 493 // "755" -rwxr-xr-x regular, executable

internal fun ProcessOutput.ensureSuccessfull(): ProcessOutput {
  if (!exitStatus.isSuccess) {
    throw RuntimeException("git failed with status code: $exitStatus\n  stdout: ${stdoutString()}\n  stderr: ${stderrString()}")
  }
  return this
}

internal fun ProcessOutput.ensureExitCode(exitCode: Int): ProcessOutput {
  // The status must equal this exact exit code, so any other code or non-code status throws.
  if (exitStatus != ExitStatus.ExitCode(exitCode)) {
    throw RuntimeException("Expected exit code $exitCode, got: $exitStatus\n  stdout: ${stdoutString()}\n  stderr: ${stderrString()}")
  }
  return this
}
