/*
 * Serializable navigation targets: either a specific GitHash or the single TheOnly location.
 */
package fleet.plugins.localHistory.frontend

import kotlinx.serialization.Serializable

@Serializable
sealed class LocalHistoryLocation {
  @Serializable
  data class TargetHash(val hash: GitHash) : LocalHistoryLocation()

  @Serializable
  data object TheOnly : LocalHistoryLocation()
}
