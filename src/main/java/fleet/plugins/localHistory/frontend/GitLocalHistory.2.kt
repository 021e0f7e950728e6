package fleet.plugins.localHistory.frontend

import fleet.api.ExitStatus
import fleet.api.exec.ProcessOutput
import fleet.api.isSuccess

internal const val LOCAL_HISTORY_BRANCH_NAME = "fleet-local-history"

/**
 * A snapshot with no unsaved changes still yields a hash; only Conflict gives null.
 */
internal fun GitLocalHistorySnapshotResult.hashOrNull(): GitHash? = when (this) {
  is GitLocalHistorySnapshotResult.Success -> hash
  is GitLocalHistorySnapshotResult.NoUnsavedChanges -> actualHash
  is GitLocalHistorySnapshotResult.Conflict -> null
}

/**
 * trimEnd drops the newline git prints after the hash. Any non-success exit throws before parsing.
 */
internal fun ProcessOutput.toGitHash(): GitHash = GitHash(ensureSuccessfull().stdoutString().trimEnd())

// File mode bits used in git tree entries (octal values in the comments)
internal const val S_IFDIR = 16384 // "40000" Directory
/**
 * The decimal values equal the octal strings in the comments, e.g. 32768 is octal 100000.
 */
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

/**
 * Passes only on this exact code, so a zero exit fails when another code is expected.
 */
internal fun ProcessOutput.ensureExitCode(exitCode: Int): ProcessOutput {
  if (exitStatus != ExitStatus.ExitCode(exitCode)) {
    throw RuntimeException("Expected exit code $exitCode, got: $exitStatus\n  stdout: ${stdoutString()}\n  stderr: ${stderrString()}")
  }
  return this
}
