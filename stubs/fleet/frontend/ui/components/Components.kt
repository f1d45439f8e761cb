// Stand-in for the host editor's API: split views of an editor and its preview, and their modes.
package fleet.frontend.ui.components

import com.jetbrains.rhizomedb.Attr
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.Stored
import com.jetbrains.rhizomedb.impl.BaseEntity
import fleet.api.FileAddress
import fleet.frontend.editor.EditorLayoutEntity
import fleet.frontend.navigation.EditorLocation
import fleet.frontend.navigation.RenderOptions
import fleet.frontend.navigation.ViewEntity
import noria.NoriaContext
import noria.StateCell

enum class PreviewSplitMode { SplitRight, SplitDown, PreviewOnly }

/** The split mode stored for a file, and whether it is the one in use. */
interface PreviewSplitModeEntity : LegacyEntity {
  val fileAddress: FileAddress
  val previewSplitMode: PreviewSplitMode
  val selected: Boolean

  companion object : EntityType<PreviewSplitModeEntity>(PreviewSplitModeEntity::class, ::PreviewSplitModeEntityImpl) {
    val fileAddressAttr = Attr<PreviewSplitModeEntity, FileAddress>(PreviewSplitModeEntity::class, "fileAddress")
    val previewSplitModeAttr = Attr<PreviewSplitModeEntity, PreviewSplitMode>(PreviewSplitModeEntity::class, "previewSplitMode")
    val selectedAttr = Attr<PreviewSplitModeEntity, Boolean>(PreviewSplitModeEntity::class, "selected")
  }
}

private class PreviewSplitModeEntityImpl(eid: Int) : BaseEntity(eid, PreviewSplitModeEntity::class, true), PreviewSplitModeEntity {
  override val fileAddress: FileAddress by Stored
  override val previewSplitMode: PreviewSplitMode by Stored
  override val selected: Boolean by Stored
}

/** The mode used while the preview is shown alone. */
interface PreviewSplitModeInPreviewEntity : LegacyEntity {
  val fileAddress: FileAddress
  val previewSplitMode: PreviewSplitMode
  val selected: Boolean

  companion object : EntityType<PreviewSplitModeInPreviewEntity>(PreviewSplitModeInPreviewEntity::class, ::PreviewSplitModeInPreviewEntityImpl) {
    val fileAddressAttr = Attr<PreviewSplitModeInPreviewEntity, FileAddress>(PreviewSplitModeInPreviewEntity::class, "fileAddress")
    val previewSplitModeAttr = Attr<PreviewSplitModeInPreviewEntity, PreviewSplitMode>(PreviewSplitModeInPreviewEntity::class, "previewSplitMode")
    val selectedAttr = Attr<PreviewSplitModeInPreviewEntity, Boolean>(PreviewSplitModeInPreviewEntity::class, "selected")
  }
}

private class PreviewSplitModeInPreviewEntityImpl(eid: Int) : BaseEntity(eid, PreviewSplitModeInPreviewEntity::class, true), PreviewSplitModeInPreviewEntity {
  override val fileAddress: FileAddress by Stored
  override val previewSplitMode: PreviewSplitMode by Stored
  override val selected: Boolean by Stored
}

/** A view that shows an editor beside a preview of its file. */
interface SplitViewEntity : LegacyEntity {
  var editorView: ViewEntity<EditorLocation>
  var splitModeEntity: PreviewSplitModeEntity
  var splitModeInPreviewEntity: PreviewSplitModeInPreviewEntity

  val editorLayout: EditorLayoutEntity? get() = editorView.userEntity as? EditorLayoutEntity
}

/** Draws the split in the mode in use: the in-preview one while it is selected. */
fun NoriaContext.previewSplitWithFileStatus(
  editorLayout: EditorLayoutEntity,
  options: RenderOptions,
  splitView: SplitViewEntity,
  content: NoriaContext.(StateCell<PreviewSplitMode>, StateCell<Boolean>) -> Unit,
) {
  val inPreview = splitView.splitModeInPreviewEntity
  val (mode, selected) = if (inPreview.selected) inPreview.previewSplitMode to true
                         else splitView.splitModeEntity.run { previewSplitMode to selected }
  draw("mode $mode")
  content(StateCell(mode), StateCell(selected))
}
