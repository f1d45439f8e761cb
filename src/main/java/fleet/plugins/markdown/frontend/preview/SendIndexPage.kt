/*
 * Builds the index page for the given base URL and sends it as one data chunk of UTF-8 bytes.
 */
package fleet.plugins.markdown.frontend.preview

import fleet.plugins.jcef.frontend.ReadResult
import kotlinx.coroutines.channels.ProducerScope

internal suspend fun ProducerScope<ReadResult<*>>.sendIndexPage(indexBaseUrl: String) {
  buildIndexContent(indexBaseUrl)
    .toByteArray()
    .let { ReadResult.DataChunk(it) }
    .let { send(it) }
}
