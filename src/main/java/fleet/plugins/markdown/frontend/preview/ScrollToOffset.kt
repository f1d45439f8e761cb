package fleet.plugins.markdown.frontend.preview

/**
 * Scrolls the preview to the element showing the source [offset], through the page's Scroll.js.
 */
internal fun scrollToOffset(preview: MarkdownPreviewEntity, offset: Int) {
  // Nothing waits on the script, and no result comes back from it.
  preview.browserView.browser.browser.executeJavaScript("scrollToSrcOffset($offset);", null, 0)
}
