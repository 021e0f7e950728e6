/*
 * Kind of restore an entity records, serializable for attribute storage.
 */
package fleet.plugins.localHistory.frontend

import kotlinx.serialization.Serializable

@Serializable
enum class RestoreDialogType {
  REVERT, UNDO
}
