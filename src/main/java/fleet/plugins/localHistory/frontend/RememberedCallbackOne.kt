/*
 * Turns a stored value into a callback that calls onRemembered on it, logging any Throwable,
 * including a failed cast, instead of rethrowing.
 */
package fleet.plugins.localHistory.frontend

import androidx.compose.runtime.RememberObserver
import androidx.compose.runtime.RuntimeLogger

class RememberedCallbackOne(private val value: Any?) : () -> Unit {
  override fun invoke() {
    try {
      (value as RememberObserver).onRemembered()
    }
    catch (throwable: Throwable) {
      RuntimeLogger.logger.error(throwable, "Failed to call onRemembered on $value")
    }
  }
}
