// Stand-in for the host editor's API: channels of remote call results.
package fleet.rpc.core.util

import fleet.api.RpcResult
import fleet.api.unwrap
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.produce

/** The values of the results, transformed; a failure closes the channel with its error. */
@OptIn(DelicateCoroutinesApi::class, ExperimentalCoroutinesApi::class)
fun <T, E, R> ReceiveChannel<RpcResult<T, E>>.map(transform: (T) -> R): ReceiveChannel<R> =
  GlobalScope.produce(Dispatchers.Unconfined) {
    for (result in this@map) send(transform(result.unwrap()))
  }
