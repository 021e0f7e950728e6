/*
 * Calls onRemembered on the observer, and logs any failure instead of throwing it, including a
 * failed cast to RememberObserver.
 */
package fleet.plugins.localHistory.frontend

import androidx.compose.runtime.RememberObserver
import androidx.compose.runtime.RuntimeLogger

private class OnRememberedAction(private val observer: Any?) : () -> Unit {
  override fun invoke() {
    try {
      (observer as RememberObserver).onRemembered()
    }
    catch (t: Throwable) {
      RuntimeLogger.logger.error(t, "Failed to call onRemembered on $observer")
    }
  }
}
