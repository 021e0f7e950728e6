/*
 * Sends a Unit without suspending; if the channel is full or closed, the signal is dropped.
 */
package fleet.plugins.localHistory.frontend

import kotlinx.coroutines.channels.SendChannel

internal class TrySendAction(private val send: SendChannel<Unit>) : () -> Unit {
  override fun invoke() {
    send.trySend(Unit)
  }
}
