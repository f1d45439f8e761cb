/*
 * Renders an email autolink node as an anchor with a mailto href, using the node's own source text
 * as both the address and the visible link text.
 */
package fleet.plugins.markdown.frontend.preview

import org.intellij.markdown.ast.ASTNode
import org.intellij.markdown.ast.getTextInNode
import org.intellij.markdown.html.GeneratingProvider
import org.intellij.markdown.html.HtmlGenerator

object EmailAutolinkGeneratingProvider : GeneratingProvider {
  override fun processNode(visitor: HtmlGenerator.HtmlGeneratingVisitor, text: String, node: ASTNode) {
    // Throws IllegalStateException if the node has any children, since the whole address is read
    // as one span of source text.
    check(node.children.isEmpty()) { "There should be no children in the email link node" }
    val email = node.getTextInNode(text)

    visitor.consumeTagOpen(node, "a", "href=\"mailto:$email\"")
    visitor.consumeHtml(node.getTextInNode(text))
    visitor.consumeTagClose("a")
  }
}
