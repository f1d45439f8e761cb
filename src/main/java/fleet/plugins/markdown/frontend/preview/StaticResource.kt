/*
 * Pairs a MIME type with a suspending reader that opens a channel of ReadResult chunks.
 */
package fleet.plugins.markdown.frontend.preview

import fleet.plugins.jcef.frontend.ReadResult
import kotlinx.coroutines.channels.ReceiveChannel

internal data class StaticResource(
    val mimeType: String,
    val reader: suspend () -> ReceiveChannel<ReadResult<*>>
)
