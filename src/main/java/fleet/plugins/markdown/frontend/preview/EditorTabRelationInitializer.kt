/*
 * Callback that fills a new editor tab relation: it sets the unique attribute, makes the split
 * view the owner and assigns a possibly null layout.
 */
package fleet.plugins.markdown.frontend.preview

import com.jetbrains.rhizomedb.LegacyEntity

import fleet.frontend.editor.EditorLayoutEntity
import fleet.frontend.editor.EditorTabRelationEntity

import kotlin.reflect.KMutableProperty1

// Fills a newly created editor tab relation owned by the split view
class EditorTabRelationInitializer(val uniqueAttribute: KMutableProperty1<LegacyEntity, Any?>,
                                   val unique: Any?,
                                   val splitView: MarkdownSplitViewEntity,
                                   val editorLayout: EditorLayoutEntity?) : (LegacyEntity) -> Unit {
  override fun invoke(newEntity: LegacyEntity) {
    // The unique value is set before the cast below, which throws if the entity is not an
    // EditorTabRelationEntity.
    uniqueAttribute.set(newEntity, unique)
    (newEntity as EditorTabRelationEntity).ownerEntity = splitView
    newEntity.editorLayout = editorLayout
  }
}
