// Stand-in for the host editor's API: markup that a plug-in keeps on a document.
package fleet.frontend.document

import andel.intervals.Intervals
import andel.lines.GutterWidget
import andel.lines.Inlay
import andel.lines.Interline
import andel.lines.Postline
import com.jetbrains.rhizomedb.RetractableEntity
import fleet.common.document.DocumentComponentEntity
import noria.model.components.editor.MarkupData

interface DocumentMarkupEntity : DocumentComponentEntity, RetractableEntity {
  var debugName: String
  var gutterWidgets: Intervals<Long, out GutterWidget>?
  var inlays: Intervals<Long, Inlay>?
  var interlines: Intervals<Long, Interline>?
  var intervals: Intervals<Long, out MarkupData>?
  var layer: Int
  var postlines: Intervals<Long, out Postline>?
}
