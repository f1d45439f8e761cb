/*
 * Answers a preview resource request from a StaticResource. The header is always ok with the
 * resource's MIME type, and the body is the channel its reader returns.
 */
package fleet.plugins.markdown.frontend.preview

import fleet.plugins.jcef.frontend.ReadResult
import fleet.plugins.jcef.frontend.ResponseHeader
import fleet.plugins.jcef.frontend.SuspendableResourceHandler

import kotlinx.coroutines.channels.ReceiveChannel

internal class StaticResourceHandler(private val resource: StaticResource) : SuspendableResourceHandler {
  override suspend fun prepareResponseHeader(): ResponseHeader =
    ResponseHeader.ok.copy(mimeType = resource.mimeType)

  override suspend fun obtainResponseData(): ReceiveChannel<ReadResult<*>> =
    resource.reader()
}
