/*
 * Registers the schema for MarkdownCodeFenceMarkupEntity with a SchemaBuilder. It declares the
 * entity's supertypes, then binds each of eight inherited attributes (debugName, document,
 * gutterWidgets, inlays, interlines, intervals, layer, postlines) to the code-fence entity's own
 * property. Finally it reads the numeric ids of those attributes back from the builder and returns
 * them in a MarkdownCodeFenceMarkupEntityGeneratedSchema, which acts as the factory for new
 * entities.
 */
package fleet.plugins.markdown.frontend.language

import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.RetractableEntity
import com.jetbrains.rhizomedb.impl.EntityFactory
import com.jetbrains.rhizomedb.impl.RTaddPropertyToAttribute
import com.jetbrains.rhizomedb.impl.RTfindAttribute
import com.jetbrains.rhizomedb.impl.RTsuperclass
import com.jetbrains.rhizomedb.impl.SchemaBuilder
import com.jetbrains.rhizomedb.impl.SchemaRegistrar

import fleet.common.document.DocumentComponentEntity
import fleet.frontend.document.DocumentMarkupEntity

object MarkdownCodeFenceMarkupEntityGeneratedRegistrar : SchemaRegistrar {
    override fun SchemaBuilder.registerSchema(): EntityFactory {
        // Supertypes are declared one by one, from LegacyEntity through the code-fence entity
        // itself, before any attribute is looked up or bound.
        RTsuperclass(this, LegacyEntity::class)
        RTsuperclass(this, DocumentComponentEntity::class)
        RTsuperclass(this, RetractableEntity::class)
        RTsuperclass(this, DocumentMarkupEntity::class)
        RTsuperclass(this, MarkdownCodeFenceMarkupEntity::class)
        // The lookup returns null when the builder holds no attribute for the property, and ?.let
        // then skips the binding instead of failing; each of the eight blocks below follows the
        // same pattern.
        RTfindAttribute(this, DocumentMarkupEntity::debugName)?.let { attr ->
            RTaddPropertyToAttribute(
                this,
                attr,
                MarkdownCodeFenceMarkupEntity::debugName
            )
        }
        RTfindAttribute(this, DocumentComponentEntity::document)?.let { attr ->
            RTaddPropertyToAttribute(
                this,
                attr,
                MarkdownCodeFenceMarkupEntity::document
            )
        }
        RTfindAttribute(this, DocumentMarkupEntity::gutterWidgets)?.let { attr ->
            RTaddPropertyToAttribute(
                this,
                attr,
                MarkdownCodeFenceMarkupEntity::gutterWidgets
            )
        }
        RTfindAttribute(this, DocumentMarkupEntity::inlays)?.let { attr ->
            RTaddPropertyToAttribute(this, attr, MarkdownCodeFenceMarkupEntity::inlays)
        }
        RTfindAttribute(this, DocumentMarkupEntity::interlines)?.let { attr ->
            RTaddPropertyToAttribute(
                this,
                attr,
                MarkdownCodeFenceMarkupEntity::interlines
            )
        }
        RTfindAttribute(this, DocumentMarkupEntity::intervals)?.let { attr ->
            RTaddPropertyToAttribute(
                this,
                attr,
                MarkdownCodeFenceMarkupEntity::intervals
            )
        }
        RTfindAttribute(this, DocumentMarkupEntity::layer)?.let { attr ->
            RTaddPropertyToAttribute(this, attr, MarkdownCodeFenceMarkupEntity::layer)
        }
        RTfindAttribute(this, DocumentMarkupEntity::postlines)?.let { attr ->
            RTaddPropertyToAttribute(
                this,
                attr,
                MarkdownCodeFenceMarkupEntity::postlines
            )
        }
        // Unlike the bindings above, these lookups use !!, so any missing attribute throws
        // NullPointerException here. The arguments are positional and must follow the schema
        // constructor's parameter order, which puts document before debugName.
        return MarkdownCodeFenceMarkupEntityGeneratedSchema(
            RTfindAttribute(
                this,
                DocumentComponentEntity::document
            )!!.toLong(),
            RTfindAttribute(
                this,
                DocumentMarkupEntity::debugName
            )!!.toLong(),
            RTfindAttribute(
                this,
                DocumentMarkupEntity::gutterWidgets
            )!!.toLong(),
            RTfindAttribute(
                this,
                DocumentMarkupEntity::inlays
            )!!.toLong(),
            RTfindAttribute(
                this,
                DocumentMarkupEntity::interlines
            )!!.toLong(),
            RTfindAttribute(
                this,
                DocumentMarkupEntity::intervals
            )!!.toLong(),
            RTfindAttribute(
                this,
                DocumentMarkupEntity::layer
            )!!.toLong(),
            RTfindAttribute(
                this,
                DocumentMarkupEntity::postlines
            )!!.toLong()
        )
    }
}
