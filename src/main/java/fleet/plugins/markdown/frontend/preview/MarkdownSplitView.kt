/*
 * Registers two background workers over markdown split-view entities and renders the split layout
 * of editor and preview. The sync worker only runs for entities that pass HasPreview, while the
 * scroll worker runs for every split-view entity. The composable keeps a durable split ratio, and
 * previewSplitWithFileStatus supplies mode and selection cells that decide the split direction and
 * which panes show.
 */
package fleet.plugins.markdown.frontend.preview

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import fleet.compose.theme.components.Spinner
import fleet.frontend.editor.EditorLayoutEntity
import fleet.frontend.navigation.RenderOptions
import fleet.frontend.ui.components.previewSplitWithFileStatus
import fleet.frontend.ui.components.PreviewSplitMode
import fleet.frontend.ui.db.durableState
import fleet.frontend.ui.db.stateWithDurableInit
import fleet.kernel.launchOnEachEntity
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.worker
import fleet.kernel.rete.each
import fleet.kernel.rete.filter
import fleet.kernel.rete.launchOnEach

import noria.NoriaContext
import noria.StateCell
import noria.ui.components.split.SplitDirection
import noria.ui.components.split.SplitState
import noria.ui.components.split.splitView
import noria.ui.components.split.StretchPolicy

fun ContributionScope.registerUpdateWorker() {
  worker("Markdown Split View Updater") {
    // Only split-view entities passing HasPreview get an update job, one launched per
    // matching entity.
    each(MarkdownSplitViewEntity::class).filter(HasPreview).launchOnEach { syncPreview(it) }
  }
}

@Composable
fun NoriaContext.markdownSplitView(splitView: MarkdownSplitViewEntity, options: RenderOptions, editorLayout: EditorLayoutEntity) {

  // The ratio starts as an even 0.5 split on first use, and that initial value seeds a durable
  // state keyed by this entity and "markdownPreviewSplit", so a dragged ratio is kept for the
  // entity.
  val splitState = stateWithDurableInit(MarkdownPreviewSplitKey, { SplitState.Ratio(0.5f) }) { prev ->
    durableState(splitView, "markdownPreviewSplit") { prev }
  }

  previewSplitWithFileStatus(
    editorLayout,
    options,
    splitView,
  ) { mode, selected ->
    actualSplitView(
      splitState = splitState,
      splitView = splitView,
      mode = mode,
      selected = selected,
      options = options,
    )
  }
}

@Composable
private fun NoriaContext.actualSplitView(
  splitState: StateCell<SplitState>,
  splitView: MarkdownSplitViewEntity,
  mode: StateCell<PreviewSplitMode>,
  selected: StateCell<Boolean>,
  options: RenderOptions,
) {
  splitView(
    direction = if (read(mode) == PreviewSplitMode.SplitDown) SplitDirection.VERTICAL else SplitDirection.HORIZONTAL,
    stretchPolicy = StretchPolicy.Ratio(ratio = 0.1f),
    state = splitState
  ) {
    // The editor is hidden only when the mode is PreviewOnly and the preview is selected, so
    // PreviewOnly with selected false still shows the editor.
    first(read(mode) != PreviewSplitMode.PreviewOnly || !read(selected)) {
      splitView.editorView.renderer(options)
    }
    // The preview pane appears only while selected is true, whatever the mode.
    second(read(selected)) {
      val preview = splitView.preview
      if (preview == null) {
        // Spinner centred while the preview is not available yet
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
          Row(Modifier.fillMaxHeight(), verticalAlignment = Alignment.CenterVertically) {
            Spinner()
          }
        }
      }
      else {
        markdownPreview(preview)
      }
    }
  }

}

/**
 * This worker has no HasPreview filter, so every split-view entity gets a scroll-following job.
 */
fun ContributionScope.registerEditorScrollWorker() {
  worker {
    launchOnEachEntity<MarkdownSplitViewEntity> {
      followEditorScroll(it)
    }
  }
}
