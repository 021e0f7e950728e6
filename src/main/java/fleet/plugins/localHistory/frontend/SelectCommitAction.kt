/*
 * List-state transform that selects the target's hash; the cast requires a TargetHash location and
 * throws ClassCastException for any other.
 */
package fleet.plugins.localHistory.frontend

import noria.ui.components.list.ListState

internal class SelectCommitAction(
  private val target: LocalHistoryLocation
) : (ListState) -> ListState {
  override fun invoke(listState: ListState): ListState {
    return listState.select((target as LocalHistoryLocation.TargetHash).hash)
  }
}
