// Stand-in for the editor's git protocol values (fleet.git.protocol).
package fleet.git.protocol

import fleet.util.formatTimestamp
import fleet.util.utcSeconds

data class Oid(val oid: String)

sealed interface GitRef {
  data class Commit(val oid: Oid, val shortOid: String) : GitRef {
    fun asRef(): GitRef = this
  }
}

data class VcsAuthor(val name: String)

/** One page of a log: [offset] commits are skipped from [ref]. */
data class VcsGraphQuery(val offset: Int, val ref: GitRef, val textFilter: String?, val paths: List<String>, val authors: List<VcsAuthor>)

/** A commit as git log gives it; [text] is its whole message. */
data class VcsCommitMeta(val oid: Oid, val parents: List<Oid>, val authorTimestampSec: Long, val text: String)

val VcsCommitMeta.message: String
  @JvmName("messageOf") get() = text

fun VcsCommitMeta.getMessage(): String = text

/** The author time as the user reads it. */
val VcsCommitMeta.timestamp: String
  @JvmName("timestampOf") get() = formatTimestamp(utcSeconds(authorTimestampSec), false)

fun getTimestamp(meta: VcsCommitMeta): String = meta.timestamp
