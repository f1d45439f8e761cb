package fleet.plugins.markdown.frontend.preview

import fleet.api.FileAddress
import fleet.frontend.navigation.EditorLocation
import fleet.frontend.navigation.NavigationParameters
import fleet.plugins.jcef.frontend.BrowserId

/**
 * Where a split view stands: its file, the editor's location (or the navigation parameters that
 * give one) and the browser id of its preview.
 */
data class MarkdownSplitViewLocation(
  val address: FileAddress,
  val editorLocation: EditorLocation?,
  val previewId: MarkdownPreviewId,
  val navigationParameters: NavigationParameters? = null,
)

/**
 * Equal browser ids mean the same preview.
 */
data class MarkdownPreviewId(val browserId: BrowserId)
