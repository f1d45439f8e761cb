/*
 * Holds the five attribute ids from registration and passes itself to each entity it creates,
 * whose accessors read those ids.
 */
package fleet.plugins.markdown.frontend.preview

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

class MarkdownSplitViewEntityGeneratedSchema(val editorViewAttr: Long, val splitModeEntityAttr: Long, val splitModeInPreviewEntityAttr: Long, val addressAttr: Long, val previewAttr: Long) : EntityFactory {
    override fun create(eid: Int, initialized: Boolean): Entity = MarkdownSplitViewEntityGeneratedImpl(eid, initialized, this)
}
