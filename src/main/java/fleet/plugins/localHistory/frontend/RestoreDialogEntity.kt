/*
 * Holds one restore request as a database entity: the target hash, a reference to its revision
 * changes, whether it is a revert or an undo, an optional time and a confirmation flag. Each
 * property reads its attribute through delegation to the companion's definitions.
 */
package fleet.plugins.localHistory.frontend

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import fleet.git.frontend.GitRevisionChanges
import kotlinx.serialization.builtins.serializer

data class RestoreDialogEntity(override val eid: EID) : Entity {
  companion object : EntityType<RestoreDialogEntity>(RestoreDialogEntity::class, ::RestoreDialogEntity) {
    val TargetHashAttr = requiredValue("targetHash", GitHash.serializer())
    /**
     * Stored as a reference to another entity rather than as a serialized value.
     */
    val GitRevisionChangesAttr = requiredRef<GitRevisionChanges>("gitRevision")
    val RestoreDialogTypeAttr = requiredValue("restoreDialogType", RestoreDialogType.serializer())
    /**
     * Optional, so targetTime reads as null when no time was set.
     */
    val TargetTimeAttr = optionalValue("targetTime", Long.serializer())
    val ConfirmedAttr = requiredValue("confirmed", Boolean.serializer())
  }
  val targetHash: GitHash by TargetHashAttr
  val gitRevisionChanges: GitRevisionChanges by GitRevisionChangesAttr
  val restoreDialogType: RestoreDialogType by RestoreDialogTypeAttr
  val targetTime: Long? by TargetTimeAttr
  val confirmed: Boolean by ConfirmedAttr
}
