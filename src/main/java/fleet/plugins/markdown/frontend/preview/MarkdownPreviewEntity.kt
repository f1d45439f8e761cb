/*
 * Database entity that links a Markdown preview to its JCEF browser entity and to a shared flow of
 * preview updates.
 */
package fleet.plugins.markdown.frontend.preview

import com.jetbrains.rhizomedb.CascadeDelete
import com.jetbrains.rhizomedb.LegacyEntity

import fleet.plugins.jcef.frontend.JcefBrowserEntity

import kotlinx.coroutines.flow.MutableSharedFlow

interface MarkdownPreviewEntity : LegacyEntity {
  @CascadeDelete
  var browserView: JcefBrowserEntity
  var updates: MutableSharedFlow<PreviewUpdate>
}
