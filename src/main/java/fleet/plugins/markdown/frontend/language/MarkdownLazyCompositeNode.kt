/*
 * Builds a composite node whose children are produced on first access, by parsing only this node's
 * own text again.
 */
package fleet.plugins.markdown.frontend.language

import fleet.util.CancellationToken
import org.intellij.markdown.ast.ASTNode

internal class MarkdownLazyCompositeNode(
  node: ASTNode,
  fileText: CharSequence,
  offsetShift: Int,
  parent: MarkdownCompositeAstNode?
) : MarkdownCompositeAstNode(node, fileText, offsetShift, parent) {

  /**
   * Kotlin's lazy is synchronized by default, so expandChildren runs at most once for each node.
   */
  private val childNodes by lazy {
    expandChildren()
  }

  override fun children() = childNodes

  override fun toString() = "MarkdownLazyCompositeNode($type)"

  private fun expandChildren(): List<MarkdownAstNode> {
    val tree = FleetMarkdownParser.parse(type, text, true, CancellationToken.NonCancellable)
    return tree.children.map {
      // Children take startOffset as their shift, so their offsets, which count from the start of
      // this node, become offsets into fileText.
      MarkdownAstNode.create(it, fileText, startOffset, this)
    }
  }
}
