/*
 * Registers the preview entity's schema. It first declares LegacyEntity and MarkdownPreviewEntity
 * as supertypes. Then it attaches each property to an attribute that already exists, and declares
 * both attributes under names qualified by the interface path. Finally it looks up the two
 * attribute ids to build the schema object, which also serves as the factory for new entities.
 */
package fleet.plugins.markdown.frontend.preview

import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.impl.EntityFactory
import com.jetbrains.rhizomedb.impl.RTSchemaConstructor
import com.jetbrains.rhizomedb.impl.RTaddPropertyToAttribute
import com.jetbrains.rhizomedb.impl.RTdeclareAttribute
import com.jetbrains.rhizomedb.impl.RTfindAttribute
import com.jetbrains.rhizomedb.impl.RTsuperclass
import com.jetbrains.rhizomedb.impl.SchemaBuilder
import com.jetbrains.rhizomedb.impl.SchemaRegistrar

object MarkdownPreviewEntityGeneratedRegistrar : SchemaRegistrar {
  override fun SchemaBuilder.registerSchema(): EntityFactory {
    RTsuperclass(this, LegacyEntity::class)
    RTsuperclass(this, MarkdownPreviewEntity::class)
    // The attachment happens only when an attribute for the property is already found; if none is
    // found, the let block is skipped.
    RTfindAttribute(this, MarkdownPreviewEntity::browserView)?.let { RTaddPropertyToAttribute(this, it, MarkdownPreviewEntity::browserView) }
    RTfindAttribute(this, MarkdownPreviewEntity::updates)?.let { RTaddPropertyToAttribute(this, it, MarkdownPreviewEntity::updates) }
    // browserView and updates are declared with different RTSchemaConstructor flag sets, so keep
    // each call's flags with its own attribute.
    RTdeclareAttribute(this, MarkdownPreviewEntity::browserView, "fleet.plugins.markdown.frontend.preview.MarkdownPreviewEntity/browserView", RTSchemaConstructor(false, true, false, false, true, false, true, false))
    RTdeclareAttribute(this, MarkdownPreviewEntity::updates, "fleet.plugins.markdown.frontend.preview.MarkdownPreviewEntity/updates", RTSchemaConstructor(false, false, false, false, false, false, true, false))
    // Both lookups run after the declarations, and the !! throws if an attribute is still missing.
    // The ids are passed in the order browserViewAttr, then updatesAttr.
    return MarkdownPreviewEntityGeneratedSchema(
      RTfindAttribute(this, MarkdownPreviewEntity::browserView)!!.toLong(),
      RTfindAttribute(this, MarkdownPreviewEntity::updates)!!.toLong(),
    )
  }
}
