/*
 * Wraps each parser child through MarkdownAstNode.create, passing along the same fileText and
 * offsetShift and setting itself as the parent.
 */
package fleet.plugins.markdown.frontend.language

import org.intellij.markdown.ast.ASTNode

internal class MarkdownDefaultCompositeNode(
  node: ASTNode,
  fileText: CharSequence,
  offsetShift: Int,
  parent: MarkdownCompositeAstNode?,
) : MarkdownCompositeAstNode(node, fileText, offsetShift, parent) {

  /**
   * Built on the first children() call and cached, so repeated calls return the same list and the
   * same child wrappers.
   */
  private val children: List<MarkdownAstNode> by lazy {
    node.children.map { MarkdownAstNode.create(it, fileText, offsetShift, this) }
  }

  override fun children(): List<MarkdownAstNode> = children

  override fun toString(): String = "MarkdownDefaultCompositeNode($type)"

}
