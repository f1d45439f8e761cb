/*
 * Adapts a MarkdownAstNode to SyntaxNode and wraps each parent, child or sibling in a new
 * MarkdownSyntaxNode on request. Sibling lookup binary-searches the parent's children with
 * NodeRangeComparator, and childByOffset binary-searches them by offset range. Both rely on
 * children being sorted by position and not overlapping.
 */
package fleet.plugins.markdown.frontend.language

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import org.intellij.markdown.IElementType

/**
 * [SyntaxNode] view over a [MarkdownAstNode].
 */
internal class MarkdownSyntaxNode(
  private val node: MarkdownAstNode
) : SyntaxNode {
  override val type: IElementType = node.type
  override val text: CharSequence by lazy { node.text }
  override val startOffset: Long = node.startOffset.toLong()
  override val endOffset: Long = node.endOffset.toLong()

  /**
   * Nothing in this class assigns it, so it stays null.
   */
  override var errorMessage: String? = null
    private set

  override fun parent(): SyntaxNode? {
    val parent = node.parent() ?: return null
    return MarkdownSyntaxNode(parent)
  }

  override fun firstChild(): SyntaxNode? {
    val child = node.children().firstOrNull() ?: return null
    return MarkdownSyntaxNode(child)
  }

  override fun lastChild(): SyntaxNode? {
    val child = node.children().lastOrNull() ?: return null
    return MarkdownSyntaxNode(child)
  }

  override fun nextSibling(): SyntaxNode? {
    val child = obtainSiblingFromParent(indexDiff = 1) ?: return null
    return MarkdownSyntaxNode(child)
  }

  override fun prevSibling(): SyntaxNode? {
    val child = obtainSiblingFromParent(indexDiff = -1) ?: return null
    return MarkdownSyntaxNode(child)
  }

  private fun obtainSiblingFromParent(indexDiff: Int): MarkdownAstNode? {
    val parent = node.parent() ?: return null
    val children = parent.children()
    val index = children.binarySearch(node, NodeRangeComparator)
    if (index == -1) return null
    return children.getOrNull(index + indexDiff)
  }

  override fun childByOffset(offset: Long): SyntaxNode? {
    val children = node.children()
    // Children that end at or before offset compare lower and children starting after it compare
    // higher. A match is therefore the child with start <= offset < end; for example, offset 5
    // matches a child spanning 3..8.
    val index = children.binarySearch { if (it.endOffset <= offset) -1 else if (it.startOffset > offset) 1 else 0 }
    return if (index >= 0) MarkdownSyntaxNode(children[index]) else null
  }

  override val language: Any = markdownLanguageId

  override fun toString(): String = "MdWalker(node=$node, range=${startOffset..endOffset})"
}
