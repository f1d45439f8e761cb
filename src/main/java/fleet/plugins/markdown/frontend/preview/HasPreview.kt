/*
 * Predicate that is true when a split view has a preview attached.
 */
package fleet.plugins.markdown.frontend.preview

internal object HasPreview : (MarkdownSplitViewEntity) -> Boolean {
  override fun invoke(splitView: MarkdownSplitViewEntity): Boolean = splitView.preview != null
}
