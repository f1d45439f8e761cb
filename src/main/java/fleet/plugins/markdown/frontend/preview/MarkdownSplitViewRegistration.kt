package fleet.plugins.markdown.frontend.preview

import fleet.frontend.navigation.ViewTypeId
import fleet.frontend.navigation.viewType
import fleet.kernel.plugins.ContributionScope

/**
 * This id is the key under which openMarkdownSplitView is registered; navigate takes it with a
 * MarkdownSplitViewLocation.
 */
val markdownSplitViewTypeId = ViewTypeId<MarkdownSplitViewLocation>("markdown.split.view")

/**
 * Registers the split view type opened by openMarkdownSplitView, and the workers that keep its
 * preview in step with the editor.
 */
fun ContributionScope.registerMarkdownSplitView() {
  viewType(markdownSplitViewTypeId, ::openMarkdownSplitView)
  registerUpdateWorker()
  registerEditorScrollWorker()
}
