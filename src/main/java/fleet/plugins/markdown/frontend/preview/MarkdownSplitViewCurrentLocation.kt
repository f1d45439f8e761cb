/*
 * Gives the split view's current location each time it is called. The result is the stored
 * location with the split view's current address. Its editor location is the editor's current one,
 * or the stored one when the editor reports none.
 */
package fleet.plugins.markdown.frontend.preview

import fleet.frontend.navigation.EditorLocation
import fleet.frontend.navigation.ViewEntity

// The split location with the editor's current location
internal class MarkdownSplitViewCurrentLocation(private val splitView: MarkdownSplitViewEntity,
                                                private val editorView: ViewEntity<EditorLocation>,
                                                private val location: MarkdownSplitViewLocation) : () -> MarkdownSplitViewLocation {
  /**
   * copy keeps previewId and navigationParameters from the stored location unchanged.
   */
  override fun invoke(): MarkdownSplitViewLocation =
    location.copy(address = splitView.address, editorLocation = editorView.currentLocation() ?: location.editorLocation)
}
