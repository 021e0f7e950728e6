/*
 * Applies a pending navigation command to the commit list: a TargetHash location selects that
 * commit, while TheOnly or a missing command leaves the list unchanged.
 */
package fleet.plugins.localHistory.frontend

import noria.StateCell
import noria.ui.components.list.ListState

internal class CommitListNavigationAction(
  private val navigationCommand: Pair<Long, LocalHistoryLocation>?,
  private val listState: StateCell<ListState>
) : () -> Unit {
  override fun invoke() {
    // Only the location part of the pair is read; the Long part is ignored.
    when (val target = navigationCommand?.second) {
      is LocalHistoryLocation.TargetHash -> listState.update(SelectCommitAction(target))
      LocalHistoryLocation.TheOnly -> {}
      null -> {}
    }
  }
}
