/*
 * Keeps the two attribute ids for the preview entity and, as its factory, creates implementations
 * bound to those ids.
 */
package fleet.plugins.markdown.frontend.preview

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

class MarkdownPreviewEntityGeneratedSchema(
  val browserViewAttr: Long,
  val updatesAttr: Long,
) : EntityFactory {
  override fun create(eid: Int, initialized: Boolean): Entity = MarkdownPreviewEntityGeneratedImpl(eid, initialized, this)
}
