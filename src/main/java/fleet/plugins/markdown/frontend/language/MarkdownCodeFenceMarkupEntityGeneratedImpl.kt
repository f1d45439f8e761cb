/*
 * Implements MarkdownCodeFenceMarkupEntity as a rhizomedb BaseEntity whose properties hold no
 * state of their own. Every getter reads its attribute through RTget, and every setter writes
 * through RTset. Both use the attribute handles of the supplied entitySchema. The entity id, the
 * initialized flag and the interface class are passed to BaseEntity.
 */
package fleet.plugins.markdown.frontend.language

import andel.intervals.Intervals
import andel.lines.GutterWidget
import andel.lines.Inlay
import andel.lines.Interline
import andel.lines.Postline
import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset
import fleet.common.document.DocumentEntity
import noria.model.components.editor.MarkupData

/**
 * entitySchema must supply an attribute for every overridden property. Getters cast what RTget
 * returns, so a stored value of the wrong type throws ClassCastException.
 */
internal class MarkdownCodeFenceMarkupEntityGeneratedImpl(eid: Int,
                                                          initialized: Boolean,
                                                          val entitySchema: MarkdownCodeFenceMarkupEntityGeneratedSchema):
  BaseEntity(eid, MarkdownCodeFenceMarkupEntity::class, initialized), MarkdownCodeFenceMarkupEntity {
  /**
   * document and debugName use non-null casts, so a null stored value throws here.
   */
  override var document: DocumentEntity
    get() = RTget(this, entitySchema.documentAttr) as DocumentEntity
    set(value) { RTset(this, entitySchema.documentAttr, value) }
  override var debugName: String
    get() = RTget(this, entitySchema.debugNameAttr) as String
    set(value) { RTset(this, entitySchema.debugNameAttr, value) }
  /**
   * The Intervals properties cast to nullable types, so a null stored value reads back as null.
   */
  override var gutterWidgets: Intervals<Long, out GutterWidget>?
    get() = RTget(this, entitySchema.gutterWidgetsAttr) as Intervals<Long, out GutterWidget>?
    set(value) { RTset(this, entitySchema.gutterWidgetsAttr, value) }
  override var inlays: Intervals<Long, Inlay>?
    get() = RTget(this, entitySchema.inlaysAttr) as Intervals<Long, Inlay>?
    set(value) { RTset(this, entitySchema.inlaysAttr, value) }
  override var interlines: Intervals<Long, Interline>?
    get() = RTget(this, entitySchema.interlinesAttr) as Intervals<Long, Interline>?
    set(value) { RTset(this, entitySchema.interlinesAttr, value) }
  override var intervals: Intervals<Long, out MarkupData>?
    get() = RTget(this, entitySchema.intervalsAttr) as Intervals<Long, out MarkupData>?
    set(value) { RTset(this, entitySchema.intervalsAttr, value) }
  /**
   * Any Number is accepted and narrowed with toInt. A stored Long keeps only its low 32 bits.
   */
  override var layer: Int
    get() = (RTget(this, entitySchema.layerAttr) as Number).toInt()
    set(value) { RTset(this, entitySchema.layerAttr, value) }
  override var postlines: Intervals<Long, out Postline>?
    get() = RTget(this, entitySchema.postlinesAttr) as Intervals<Long, out Postline>?
    set(value) { RTset(this, entitySchema.postlinesAttr, value) }
}
