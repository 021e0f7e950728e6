/*
 * Entity type with an optional reference to a git commit list, declared with the cascade-delete
 * flag.
 */
package fleet.plugins.localHistory.frontend

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.RefFlags

import fleet.git.frontend.GitCommitListEntity

class LocalHistoryCommitList(override val eid: EID) : Entity {
  companion object : EntityType<LocalHistoryCommitList>(LocalHistoryCommitList::class, ::LocalHistoryCommitList) {
    val CommitList: Optional<GitCommitListEntity> = optionalRef("commitList", RefFlags.CASCADE_DELETE)
  }

  /**
   * Null when no commit list reference is set.
   */
  val list : GitCommitListEntity? by CommitList
}
