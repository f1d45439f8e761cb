package fleet.plugins.markdown.frontend.preview

import com.jetbrains.rhizomedb.lookup
import fleet.common.document.EditorVisibleTextRange
import fleet.kernel.rete.collectLatest
import fleet.kernel.rete.query
import fleet.plugins.markdown.frontend.MarkdownSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Propagates the editor's visible range to the preview and, while following is enabled,
 * the editor's selection as well. The visible ranges are re-queried whenever the editor
 * behind the split view's layout changes.
 */
suspend fun CoroutineScope.followEditorScroll(splitView: MarkdownSplitViewEntity) {
  val rangesQuery = query {
    splitView.editorLayout?.editor?.let { editor ->
      lookup(EditorVisibleTextRange::editor, editor)
    } ?: emptySet()
  }

  // collectLatest cancels the previous block when the editor's range set changes, so the launched
  // visible-range collector and the selection collector from the old range entity stop before new
  // ones start.
  rangesQuery.collectLatest { ranges ->
    // Take the first range
    val visibleRangeEntity = ranges.firstOrNull() ?: return@collectLatest

    // Launched separately because the settings collection below suspends indefinitely; run inline,
    // the selection tracking would never start.
    launch {
      query { visibleRangeEntity.visibleRange }.collectLatest { visibleRange ->
        splitView.preview?.let { preview ->
          scrollToOffset(preview, visibleRange.start.toInt())
        }
      }
    }

    // Only track selection changes while following is enabled.
    query { MarkdownSettings.isEditorSelectionFollowingEnabled }.collectLatest { isEnabled ->
      if (isEnabled) {
        // Turning following off cancels this inner collection through the enclosing collectLatest.
        query { visibleRangeEntity.selectionRange }.collectLatest { selection ->
          splitView.preview?.let { preview ->
            scrollToOffset(preview, selection.start.toInt())
          }
        }
      }
    }
  }
}
