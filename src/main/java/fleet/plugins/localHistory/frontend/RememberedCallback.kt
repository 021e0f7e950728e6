/*
 * Calls onRemembered on a remembered object and logs any Throwable instead of propagating it,
 * including a failed cast to RememberObserver.
 */
package fleet.plugins.localHistory.frontend

import androidx.compose.runtime.RememberObserver
import androidx.compose.runtime.RuntimeLogger

class RememberedCallback(val remembered: Any) : () -> Unit {

    override fun invoke() {
        try {
            (remembered as RememberObserver).onRemembered()
        } catch (error: Throwable) {
            RuntimeLogger.logger.error(error, "Failed to call onRemembered on $remembered")
        }
    }
}
