/*
 * Backs MarkdownPreviewEntity with database storage: each property reads and writes through RTget
 * and RTset. The attribute ids come from the schema passed to the constructor.
 */
package fleet.plugins.markdown.frontend.preview

import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset

import fleet.plugins.jcef.frontend.JcefBrowserEntity

import kotlinx.coroutines.flow.MutableSharedFlow

class MarkdownPreviewEntityGeneratedImpl(
  eid: Int,
  initialized: Boolean,
  val entitySchema: MarkdownPreviewEntityGeneratedSchema,
) : BaseEntity(eid, MarkdownPreviewEntity::class, initialized), MarkdownPreviewEntity {
  /**
   * If the stored value is not a JcefBrowserEntity, the getter's cast throws.
   */
  override var browserView: JcefBrowserEntity
    get() = RTget(this, entitySchema.browserViewAttr) as JcefBrowserEntity
    set(value) {
      RTset(this, entitySchema.browserViewAttr, value)
    }

  /**
   * This cast is unchecked, so the PreviewUpdate type argument is not verified at runtime.
   */
  override var updates: MutableSharedFlow<PreviewUpdate>
    get() = RTget(this, entitySchema.updatesAttr) as MutableSharedFlow<PreviewUpdate>
    set(value) {
      RTset(this, entitySchema.updatesAttr, value)
    }
}
