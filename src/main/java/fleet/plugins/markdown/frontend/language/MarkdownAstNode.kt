/*
 * Defines the node model for the Markdown tree and chooses the concrete class for each parser
 * ASTNode. create maps a node with children to MarkdownDefaultCompositeNode, a childless inline
 * holder to MarkdownLazyCompositeNode, and any other childless node to MarkdownLeafAstNode. Each
 * receives the file text, offset shift and parent unchanged.
 */
package fleet.plugins.markdown.frontend.language

import org.intellij.markdown.IElementType
import org.intellij.markdown.ast.ASTNode

sealed interface MarkdownAstNode {
  val type: IElementType

  val text: CharSequence

  val startOffset: Int
  val endOffset: Int

  fun parent(): MarkdownAstNode?

  fun children(): List<MarkdownAstNode>

  companion object {
    internal fun create(
      node: ASTNode,
      fileText: CharSequence,
      offsetShift: Int,
      parent: MarkdownCompositeAstNode?,
    ): MarkdownAstNode = when {
      // Inline holders without children get their children created lazily
      // instead of eagerly for the whole tree.
      node.children.isEmpty() -> {
        if (isInlineHolder(node.type)) {
          MarkdownLazyCompositeNode(node, fileText, offsetShift, parent)
        }
        else {
          MarkdownLeafAstNode(node, fileText, offsetShift, parent)
        }
      }
      else -> MarkdownDefaultCompositeNode(node, fileText, offsetShift, parent)
    }
  }
}
