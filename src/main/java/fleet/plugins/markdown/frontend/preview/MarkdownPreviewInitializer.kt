package fleet.plugins.markdown.frontend.preview

import fleet.plugins.jcef.frontend.JcefBrowserEntity
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

internal class MarkdownPreviewInitializer(private val browser: JcefBrowserEntity) : (MarkdownPreviewEntity) -> Unit {
  override fun invoke(entity: MarkdownPreviewEntity) {
    entity.browserView = browser
    // Holds one pending update; while it is full, the older one is dropped for the newest rather
    // than suspending the sender.
    entity.updates = MutableSharedFlow(1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
  }
}
