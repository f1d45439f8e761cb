/*
 * Renders an inline code span as a code element with class code-span, dropping the node's first
 * and last children and trimming the text between them.
 */
package fleet.plugins.markdown.frontend.preview

import org.intellij.markdown.ast.ASTNode
import org.intellij.markdown.html.GeneratingProvider
import org.intellij.markdown.html.HtmlGenerator

class CodeSpanGeneratingProvider : GeneratingProvider {
  override fun processNode(visitor: HtmlGenerator.HtmlGeneratingVisitor, text: String, node: ASTNode) {
    // Requires at least two children; with fewer, subList throws.
    val nodes = node.children.subList(1, node.children.size - 1)
    val output = nodes.joinToString("") { HtmlGenerator.leafText(text, it, false) }.trim()
    visitor.consumeTagOpen(node, "code", "class=\"code-span\"")
    visitor.consumeHtml(output)
    visitor.consumeTagClose("code")
  }
}
