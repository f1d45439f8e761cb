package fleet.plugins.markdown.frontend.preview

import androidx.compose.runtime.Composable
import fleet.plugins.jcef.frontend.jcefBrowser
import noria.NoriaContext

/**
 * Shows the preview's browser and pushes each update of the preview into it with the theme's
 * variables.
 */
@Composable
fun NoriaContext.markdownPreview(preview: MarkdownPreviewEntity) {
  jcefBrowser(preview.browserView)
  effect(preview) {
    // Each update is pushed together with the theme variables of this context.
    preview.updates.collect(PreviewUpdateCollector(ThemeVariablesUpdateCodeBuilder(this@markdownPreview), preview))
  }
}
