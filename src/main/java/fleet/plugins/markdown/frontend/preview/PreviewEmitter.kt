/*
 * Renders each emitted Markdown text as HTML and pushes it to the preview's update flow.
 */
package fleet.plugins.markdown.frontend.preview

import kotlinx.coroutines.flow.FlowCollector
import org.intellij.markdown.MarkdownElementTypes
import org.intellij.markdown.html.HtmlGenerator
import org.intellij.markdown.parser.MarkdownParser

internal class PreviewEmitter(private val parser: MarkdownParser, private val preview: MarkdownPreviewEntity) :
  FlowCollector<String> {
  override suspend fun emit(content: String) {
    val ast = parser.parse(MarkdownElementTypes.MARKDOWN_FILE, content)
    val generator = HtmlGenerator(content, ast, MarkdownDefaultFlavour, true)

    // Wraps the HTML in a div tagged with the root node's start..end offsets, such as 0..120.
    val html = generator.generateHtml().let {
      "<div ${HtmlGenerator.SRC_ATTRIBUTE_NAME}=\"${ast.startOffset}..${ast.endOffset}\">$it</div>"
    }

    // Suspends until the preview's update flow takes the new HTML.
    preview.updates.emit(PreviewUpdate(html))
  }
}
