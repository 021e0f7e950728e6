/*
 * Parsed status-line path: one path, or from and to paths for copy and rename entries.
 */
package fleet.plugins.localHistory.frontend

sealed class GitStatusLineFile {
  data class FileChanged(val path: String): GitStatusLineFile()
  data class FileMoved(val fromPath: String, val toPath: String): GitStatusLineFile()
}
