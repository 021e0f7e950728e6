/*
 * Keeps a local history commit list loaded for one ref. Once the ref resolves to a commit, it
 * clears the list's linear presentation. It then loads commits right away and again each time a
 * Unit arrives on the channel. Each load builds a VcsGraphQuery from the list's current filters
 * and offset.
 */
package fleet.plugins.localHistory.frontend

import fleet.git.frontend.CommitGraphLinearPresentation
import fleet.git.frontend.GitCommitListEntity
import fleet.git.frontend.GitRefEntity
import fleet.git.frontend.getWorktree
import fleet.git.frontend.loadCommits
import fleet.git.protocol.VcsGraphQuery
import fleet.kernel.change
import fleet.kernel.withEntities
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.receiveAsFlow

internal class LocalHistoryModelEffect(
  private val list: GitCommitListEntity,
  private val ref: GitRefEntity,
  private val recv: ReceiveChannel<Unit>,
) : suspend (CoroutineScope) -> Unit {
  override suspend operator fun invoke(scope: CoroutineScope) {
    withEntities(list, list.repository, ref) {
      // If the ref has no commit, the list is neither cleared nor loaded.
      val commit = ref.commit() ?: return@withEntities
      change {
        list[GitCommitListEntity.presentationAttr] = CommitGraphLinearPresentation.empty()
      }
      // Load once right away, then again on every refresh signal
      recv.receiveAsFlow().onStart { emit(Unit) }.collect {
        // A commit hint picks a count of 1 with the single-batch flag set; otherwise it picks 30
        // with the flag cleared.
        val (prefetchCount, singleBatch) = list.commitHint?.let { 1 to true } ?: (30 to false)
        loadCommits(list, prefetchCount, singleBatch) {
          // This is null when there is no file filter, which leaves the query's path list empty.
          val prefix = list.pathFilter.fileAddress?.path?.relativeSegmentsTo(list.repository.getWorktree().path)?.joinToString("/")
          var offset = list.presentation.maxLogOffset
          // Once commits are loaded, the next query starts one past the highest loaded offset; for
          // example, 29 gives 30.
          if (offset > 0) {
            offset += 1
          }
          VcsGraphQuery(offset,
                        list.commitHint ?: commit.asRef(),
                        list.textFilter,
                        listOfNotNull(prefix),
                        listOfNotNull(list.authorFilter.vcsAuthor()))
        }
      }
    }
  }
}
