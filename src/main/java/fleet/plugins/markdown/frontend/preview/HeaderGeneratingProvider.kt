package fleet.plugins.markdown.frontend.preview

import org.intellij.markdown.MarkdownTokenTypes
import org.intellij.markdown.ast.ASTNode
import org.intellij.markdown.ast.acceptChildren
import org.intellij.markdown.ast.getTextInNode
import org.intellij.markdown.html.GeneratingProvider
import org.intellij.markdown.html.HtmlGenerator

/**
 * Renders a header as [tag] with [classes] and an id made from its text, so a link "#sub-title" reaches
 * "## Sub Title"; the source position attribute comes from consumeTagOpen when the generator includes them.
 */
open class HeaderGeneratingProvider(private val tag: String, private val classes: List<String> = emptyList()) : GeneratingProvider {
  override fun processNode(visitor: HtmlGenerator.HtmlGeneratingVisitor, text: String, node: ASTNode) {
    // No class attribute at all when there are no classes.
    val classAttribute = if (classes.isEmpty()) null else "class=\"${classes.joinToString(" ")}\""
    visitor.consumeTagOpen(node, tag, classAttribute, "id=\"${headerId(node, text)}\"")
    node.acceptChildren(visitor)
    visitor.consumeTagClose(tag)
  }

  // Lower case, spaces to '-', other punctuation dropped: "Sub Title!" becomes "sub-title".
  private fun headerId(node: ASTNode, text: String): String {
    // A header with no content child gets an empty id.
    val content = node.children.firstOrNull {
      it.type == MarkdownTokenTypes.ATX_CONTENT || it.type == MarkdownTokenTypes.SETEXT_CONTENT
    }?.getTextInNode(text) ?: ""
    // Spaces are replaced before the filter, otherwise they would be dropped. "Sub  Title" gives
    // "sub--title", and equal texts give equal ids.
    return content.trim().toString().lowercase().replace(' ', '-').filter { it.isLetterOrDigit() || it == '-' || it == '_' }
  }
}
