package fleet.plugins.markdown.frontend.preview

/**
 * The rendered HTML of the document, which replaces the content of the preview page.
 */
data class PreviewUpdate(val content: String)
