/*
 * Creates a new MarkdownPreviewEntity within the given change scope and sets it up for the wrapped
 * browser through MarkdownPreviewInitializer.
 */
package fleet.plugins.markdown.frontend.preview

import com.jetbrains.rhizomedb.ChangeScope
import fleet.plugins.jcef.frontend.JcefBrowserEntity

internal class MarkdownPreviewCreator(private val browser: JcefBrowserEntity) : (ChangeScope) -> MarkdownPreviewEntity {
  override fun invoke(change: ChangeScope): MarkdownPreviewEntity {
    return change.new(MarkdownPreviewEntity::class) { MarkdownPreviewInitializer(browser)(this) }
  }
}
