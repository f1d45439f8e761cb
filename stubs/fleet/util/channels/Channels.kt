// Stand-in for the host editor's API: channel helpers.
package fleet.util.channels

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel

/** The sending and the receiving half of the channel. */
fun <T> Channel<T>.split(): Pair<SendChannel<T>, ReceiveChannel<T>> = this to this
