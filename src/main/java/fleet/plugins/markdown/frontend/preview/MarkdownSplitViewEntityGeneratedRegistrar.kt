/*
 * Builds the database schema for markdown split views and returns the factory that turns entity
 * ids into MarkdownSplitViewEntityGeneratedImpl objects. registerSchema names the supertypes and
 * binds each property to an attribute that already exists. It then declares the two attributes the
 * markdown type owns and collects all five attribute ids into a
 * MarkdownSplitViewEntityGeneratedSchema.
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

import fleet.api.FileAddress
import fleet.frontend.navigation.EditorLocation
import fleet.frontend.navigation.ViewEntity
import fleet.frontend.ui.components.PreviewSplitModeEntity
import fleet.frontend.ui.components.PreviewSplitModeInPreviewEntity
import fleet.frontend.ui.components.SplitViewEntity

object MarkdownSplitViewEntityGeneratedRegistrar : SchemaRegistrar {
  override fun SchemaBuilder.registerSchema(): EntityFactory {
    RTsuperclass(LegacyEntity::class)
    RTsuperclass(SplitViewEntity::class)
    RTsuperclass(MarkdownSplitViewEntity::class)
    // A lookup that returns null is skipped. address and preview can be null here, since their
    // declarations come later in this method.
    val previewAttr = RTfindAttribute<MarkdownPreviewEntity?>(MarkdownSplitViewEntity::preview)
    if (previewAttr != null) {
      RTaddPropertyToAttribute<MarkdownPreviewEntity?>(previewAttr, MarkdownSplitViewEntity::preview)
    }
    val addressAttr = RTfindAttribute<FileAddress>(MarkdownSplitViewEntity::address)
    if (addressAttr != null) {
      RTaddPropertyToAttribute<FileAddress>(addressAttr, MarkdownSplitViewEntity::address)
    }
    // The three split-view attributes are found through SplitViewEntity properties, so the
    // markdown properties share the parent type's attributes instead of getting new ones.
    val editorViewAttr = RTfindAttribute<ViewEntity<out EditorLocation>>(SplitViewEntity::editorView)
    if (editorViewAttr != null) {
      RTaddPropertyToAttribute<ViewEntity<out EditorLocation>>(editorViewAttr, MarkdownSplitViewEntity::editorView)
    }
    val splitModeEntityAttr = RTfindAttribute<PreviewSplitModeEntity>(SplitViewEntity::splitModeEntity)
    if (splitModeEntityAttr != null) {
      RTaddPropertyToAttribute<PreviewSplitModeEntity>(splitModeEntityAttr, MarkdownSplitViewEntity::splitModeEntity)
    }
    val splitModeInPreviewEntityAttr = RTfindAttribute<PreviewSplitModeInPreviewEntity>(SplitViewEntity::splitModeInPreviewEntity)
    if (splitModeInPreviewEntityAttr != null) {
      RTaddPropertyToAttribute<PreviewSplitModeInPreviewEntity>(splitModeInPreviewEntityAttr, MarkdownSplitViewEntity::splitModeInPreviewEntity)
    }
    // address holds one value per entity and is flagged unique; the string is its qualified
    // attribute name.
    RTdeclareAttribute<FileAddress>(MarkdownSplitViewEntity::address, "fleet.plugins.markdown.frontend.preview.MarkdownSplitViewEntity/address", RTSchemaConstructor(
        cascadeDelete = false, multi = false, containment = false, indexed = false,
        component = false, reverse = false, unique = true, valueType = false
     ) )
    // Unlike address, preview may hold several values and is flagged as a component, with
    // uniqueness off.
    RTdeclareAttribute<MarkdownPreviewEntity?>(MarkdownSplitViewEntity::preview, "fleet.plugins.markdown.frontend.preview.MarkdownSplitViewEntity/preview", RTSchemaConstructor(
        cascadeDelete = false, multi = true, containment = false, indexed = false,
        component = true, reverse = false, unique = false, valueType = false
     ) )
    // Ids are looked up again rather than reused from the variables above, because address and
    // preview may exist only after the declarations; each not-null assertion throws if its
    // attribute is still missing.
    return MarkdownSplitViewEntityGeneratedSchema(
      editorViewAttr = RTfindAttribute<ViewEntity<out EditorLocation>>(SplitViewEntity::editorView)!!.toLong(),
      splitModeEntityAttr = RTfindAttribute<PreviewSplitModeEntity>(SplitViewEntity::splitModeEntity)!!.toLong(),
      splitModeInPreviewEntityAttr = RTfindAttribute<PreviewSplitModeInPreviewEntity>(SplitViewEntity::splitModeInPreviewEntity)!!.toLong(),
      addressAttr = RTfindAttribute<FileAddress>(MarkdownSplitViewEntity::address)!!.toLong(),
      previewAttr = RTfindAttribute<MarkdownPreviewEntity?>(MarkdownSplitViewEntity::preview)!!.toLong()
    )
  }
}
