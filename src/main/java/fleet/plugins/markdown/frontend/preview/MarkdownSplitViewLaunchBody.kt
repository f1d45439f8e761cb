package fleet.plugins.markdown.frontend.preview

import fleet.kernel.change
import fleet.kernel.plugins.PluginScope
import fleet.plugins.jcef.frontend.createJcefBrowser

/**
 * Creates the preview browser of a split view, serving its page and answering its copy query, then
 * attaches the preview to the split view.
 */
internal suspend fun markdownSplitViewLaunchBody(splitView: MarkdownSplitViewEntity,
                                                 pluginScope: PluginScope,
                                                 location: MarkdownSplitViewLocation) {
  // The browser exists before the preview is attached, so anything waiting for splitView.preview
  // finds it already created.
  val browser = createJcefBrowser(
    location.previewId.browserId,
    PreviewBrowserRequestHandler(pluginScope, location.address),
    mapOf(CopyCodeFenceQueryFunction to { content -> copyCodeFenceContent(content, ::copyContentToClipboard) }),
  )
  change {
    // The preview is created and attached in one change.
    splitView.preview = MarkdownPreviewCreator(browser)(this)
  }
}
