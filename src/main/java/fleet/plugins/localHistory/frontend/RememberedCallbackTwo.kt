/*
 * Holds a value and, when invoked, calls its onRemembered; cast failures and exceptions from the
 * callback are logged rather than thrown.
 */
package fleet.plugins.localHistory.frontend

import androidx.compose.runtime.RememberObserver
import androidx.compose.runtime.RuntimeLogger

class RememberedCallbackTwo(private val value: Any?) : () -> Unit {
  override fun invoke() {
    try {
      (value as RememberObserver).onRemembered()
    }
    catch (throwable: Throwable) {
      RuntimeLogger.logger.error(throwable, "Failed to call onRemembered on $value")
    }
  }
}
