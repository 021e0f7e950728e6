/*
 * Database entity that holds one revert callback taking two GitHash values.
 */
package fleet.plugins.localHistory.frontend

import com.jetbrains.rhizomedb.Attributes
import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType

data class LocalHistoryRevertHandler(override val eid: EID) : Entity {
  companion object : EntityType<LocalHistoryRevertHandler>({ LocalHistoryRevertHandler(it) }) {
    // A transient attribute keeps the lambda out of serialization; because it is required, every
    // handler entity must carry one.
    val LambdaAttr: Attributes.Required<suspend (GitHash, GitHash) -> Unit> = requiredTransient("lambda")
  }
  val lambda: suspend (GitHash, GitHash) -> Unit by LambdaAttr
}
