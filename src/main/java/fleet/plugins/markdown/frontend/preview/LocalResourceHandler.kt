/*
 * Answers a preview resource request with a local file. A lazily started read returns both a
 * status and a channel of file chunks. The header is chosen from that status. The body is either
 * those chunks or the error text.
 */
package fleet.plugins.markdown.frontend.preview

import fleet.api.IOError
import fleet.api.ProtocolPath
import fleet.api.RpcResult
import fleet.api.message
import fleet.frontend.fsd.localFs
import fleet.plugins.jcef.frontend.ReadResult
import fleet.plugins.jcef.frontend.ResponseHeader
import fleet.plugins.jcef.frontend.SuspendableResourceHandler
import fleet.plugins.jcef.frontend.WebMimeTypes
import fleet.rpc.core.Blob
import fleet.rpc.core.util.map
import fleet.util.channels.split

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.produce

internal class LocalResourceHandler(
  private val handler: PreviewBrowserRequestHandler,
  private val path: ProtocolPath,
) : SuspendableResourceHandler {

  // The file is read only once, on first demand, and shared by header and data
  private val reader = handler.coroutineScope.async(start = CoroutineStart.LAZY) {
    val channel = Channel<RpcResult<Blob, IOError>>()
    val (sender, receiver) = channel.split()
    // readFile writes chunks into sender and returns the status, and the status decides whether
    // receiver is ever drained.
    val status = localFs.readFile(path, sender)
    status to receiver
  }

  /**
   * Both methods await the same deferred, so either may run first. A file with no extension passes
   * an empty string to MIME detection. FileNotFound maps to notFound, and any other error maps to
   * internalError.
   */
  override suspend fun prepareResponseHeader(): ResponseHeader =
    when (val status = reader.await().first) {
      is RpcResult.Success -> ResponseHeader.ok.copy(mimeType = WebMimeTypes.detect(path.extension() ?: ""))
      is RpcResult.Failure -> when (status.error) {
        is IOError.FileNotFound -> ResponseHeader.notFound.copy(statusText = status.error.toString())
        else -> ResponseHeader.internalError.copy(statusText = status.error.toString())
      }
    }

  override suspend fun obtainResponseData(): ReceiveChannel<ReadResult<IOError>> {
    val (status, receiver) = reader.await()
    return when (status) {
      is RpcResult.Success -> receiver.map { ReadResult.DataChunk(it.data) }
      is RpcResult.Failure -> handler.coroutineScope.produce {
        send(ReadResult.DataChunk(message(status.error).toByteArray()))
      }
    }
  }
}
