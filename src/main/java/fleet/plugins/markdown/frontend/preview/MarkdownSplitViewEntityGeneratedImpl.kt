/*
 * Backs a markdown split view with database storage: each stored property reads and writes the
 * attribute whose id it takes from the MarkdownSplitViewEntityGeneratedSchema passed in. One
 * schema instance is therefore shared by every entity that schema creates, and only editorLayout
 * has no attribute of its own.
 */
package fleet.plugins.markdown.frontend.preview

import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset

import fleet.api.FileAddress
import fleet.frontend.editor.EditorLayoutEntity
import fleet.frontend.navigation.EditorLocation
import fleet.frontend.navigation.ViewEntity
import fleet.frontend.ui.components.PreviewSplitModeEntity
import fleet.frontend.ui.components.PreviewSplitModeInPreviewEntity

class MarkdownSplitViewEntityGeneratedImpl(eid: Int, initialized: Boolean, val entitySchema: MarkdownSplitViewEntityGeneratedSchema) : BaseEntity(eid, MarkdownSplitViewEntity::class, initialized), MarkdownSplitViewEntity {
  /**
   * Getters cast the raw stored value to the declared type, so for a non-null property an absent
   * value makes the cast throw.
   */
  override var editorView: ViewEntity<EditorLocation>
    get() = RTget(entitySchema.editorViewAttr) as ViewEntity<EditorLocation>
    set(value) = RTset(entitySchema.editorViewAttr, value)

  override var splitModeEntity: PreviewSplitModeEntity
    get() = RTget(entitySchema.splitModeEntityAttr) as PreviewSplitModeEntity
    set(value) = RTset(entitySchema.splitModeEntityAttr, value)

  override var splitModeInPreviewEntity: PreviewSplitModeInPreviewEntity
    get() = RTget(entitySchema.splitModeInPreviewEntityAttr) as PreviewSplitModeInPreviewEntity
    set(value) = RTset(entitySchema.splitModeInPreviewEntityAttr, value)

  override var address: FileAddress
    get() = RTget(entitySchema.addressAttr) as FileAddress
    set(value) = RTset(entitySchema.addressAttr, value)

  override var preview: MarkdownPreviewEntity?
    get() = RTget(entitySchema.previewAttr) as MarkdownPreviewEntity?
    set(value) = RTset(entitySchema.previewAttr, value)

  /**
   * This value is not stored; it defers to the default getter in MarkdownSplitViewEntity instead
   * of reading an attribute.
   */
  override val editorLayout: EditorLayoutEntity?
    get() = super<MarkdownSplitViewEntity>.editorLayout
}
