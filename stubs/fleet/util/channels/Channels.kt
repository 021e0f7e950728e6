// Stand-in for the editor's channel helper (fleet.util.channels).
package fleet.util.channels

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel

/** Both ends of one conflated channel: a signal sent while one waits is merged with it. */
fun <T> channels(): Pair<SendChannel<T>, ReceiveChannel<T>> = Channel<T>(Channel.CONFLATED).let { it to it }
