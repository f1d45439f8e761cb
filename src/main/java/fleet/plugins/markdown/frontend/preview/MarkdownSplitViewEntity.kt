/*
 * Split view entity tied to a file address; its preview reference is marked for cascade deletion.
 */
package fleet.plugins.markdown.frontend.preview

import com.jetbrains.rhizomedb.CascadeDelete
import fleet.api.FileAddress
import fleet.frontend.ui.components.SplitViewEntity

interface MarkdownSplitViewEntity : SplitViewEntity {
  @CascadeDelete
  var preview: MarkdownPreviewEntity?

  var address: FileAddress
}
