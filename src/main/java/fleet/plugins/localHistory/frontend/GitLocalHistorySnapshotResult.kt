/*
 * Closed set of snapshot outcomes: a success hash, the existing hash when nothing was unsaved, or
 * a conflict's error text.
 */
package fleet.plugins.localHistory.frontend

sealed interface GitLocalHistorySnapshotResult {
  data class Success(val hash: GitHash) : GitLocalHistorySnapshotResult
  data class NoUnsavedChanges(val actualHash: GitHash) : GitLocalHistorySnapshotResult
  data class Conflict(val error: String) : GitLocalHistorySnapshotResult
}
