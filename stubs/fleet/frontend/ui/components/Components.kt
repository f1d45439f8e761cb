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
import kotlin.reflect.KClass

enum class PreviewSplitMode { SplitRight, SplitDown, PreviewOnly }

/** The split mode stored for a file, and whether it is the one in use. */
interface PreviewSplitModes : LegacyEntity {
  val previewSplitMode: PreviewSplitMode
  val selected: Boolean
}

/** Companion of a split mode type, with its attributes. */
@Suppress("UNCHECKED_CAST")
abstract class PreviewSplitModeType<E : PreviewSplitModes>(type: KClass<E>) : EntityType<E>(type, { PreviewSplitModesImpl(it, type) as E }) {
  val fileAddressAttr = Attr<E, FileAddress>(type, "fileAddress")
  val previewSplitModeAttr = Attr<E, PreviewSplitMode>(type, "previewSplitMode")
  val selectedAttr = Attr<E, Boolean>(type, "selected")
}

interface PreviewSplitModeEntity : PreviewSplitModes {
  companion object : PreviewSplitModeType<PreviewSplitModeEntity>(PreviewSplitModeEntity::class)
}

/** The mode used while the preview is shown alone. */
interface PreviewSplitModeInPreviewEntity : PreviewSplitModes {
  companion object : PreviewSplitModeType<PreviewSplitModeInPreviewEntity>(PreviewSplitModeInPreviewEntity::class)
}

private class PreviewSplitModesImpl(eid: Int, type: KClass<*>) : BaseEntity(eid, type, true), PreviewSplitModeEntity, PreviewSplitModeInPreviewEntity {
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
  val modes: PreviewSplitModes = splitView.splitModeInPreviewEntity.takeIf { it.selected } ?: splitView.splitModeEntity
  draw("mode ${modes.previewSplitMode}")
  content(StateCell(modes.previewSplitMode), StateCell(modes.selected))
}
