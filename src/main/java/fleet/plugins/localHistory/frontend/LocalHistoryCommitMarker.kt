/*
 * Mixin that tags an entity with a git commit hash, stored as a required and indexed value so
 * tagged entities can be found by hash.
 */
package fleet.plugins.localHistory.frontend

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.Indexing
import com.jetbrains.rhizomedb.Mixin
import com.jetbrains.rhizomedb.getRequired

interface LocalHistoryCommitMarker: Entity {
  companion object : Mixin<LocalHistoryCommitMarker>(LocalHistoryCommitMarker::class) {
    val CommitHash: Required<GitHash> = requiredValue("commitHash", GitHash.serializer(), Indexing.INDEXED)
  }
  val commitHash: GitHash
    get() = getRequired(CommitHash)
}
