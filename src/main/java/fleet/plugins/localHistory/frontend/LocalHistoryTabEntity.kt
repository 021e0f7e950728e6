/*
 * Tab state for the local history view, adding the last navigation command to the diff view state.
 */
package fleet.plugins.localHistory.frontend

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.EntityType
import fleet.diff.frontend.DeltasViewStateEntity
import kotlinx.serialization.builtins.PairSerializer
import kotlinx.serialization.builtins.serializer

class LocalHistoryTabEntity(override val eid: EID) : DeltasViewStateEntity {
  companion object : EntityType<LocalHistoryTabEntity>({ LocalHistoryTabEntity(it) }) {
    // This is a (counter, location) pair and stays absent until the first navigation, which stores
    // counter 1. Each later navigation adds one, so the same location twice still changes the
    // value.
    val NavigationCommand = optionalValue("navigationCommand", PairSerializer(Long.serializer(), LocalHistoryLocation.serializer()))
  }

  val navigationCommand by NavigationCommand
}
