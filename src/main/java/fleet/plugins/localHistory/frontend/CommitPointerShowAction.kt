/*
 * Pointer handler that ignores the event itself and only sets the shared show flag to true.
 */
package fleet.plugins.localHistory.frontend

import androidx.compose.ui.input.pointer.PointerInputChange
import noria.StateCell
import noria.set

internal class CommitPointerShowAction(
  private val showState: StateCell<Boolean>
) : (PointerInputChange) -> Unit {
  override fun invoke(change: PointerInputChange) {
    showState.set(true)
  }
}
