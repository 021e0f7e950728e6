// Stand-in for the editor's workspace root (fleet.common.fs): the folder the editor has open.
package fleet.common.fs

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import fleet.api.FileAddress

data class SharedWorkspaceRootEntity(override val eid: EID) : Entity {
  companion object : EntityType<SharedWorkspaceRootEntity>(::SharedWorkspaceRootEntity) {
    val dirAddressAttr = requiredTransient<FileAddress>("dirAddress")
  }

  val dirAddress by dirAddressAttr
}
