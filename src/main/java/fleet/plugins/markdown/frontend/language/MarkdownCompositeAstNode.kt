/*
 * Adapts a parser ASTNode into a MarkdownAstNode whose offsets are shifted into fileText's
 * coordinates and which keeps a link to its parent; subclasses such as
 * MarkdownDefaultCompositeNode supply children().
 */
package fleet.plugins.markdown.frontend.language

import org.intellij.markdown.IElementType
import org.intellij.markdown.ast.ASTNode

abstract class MarkdownCompositeAstNode(
  protected val node: ASTNode,
  protected val fileText: CharSequence,
  private val offsetShift: Int,
  private val parent: MarkdownCompositeAstNode?,
) : MarkdownAstNode {

  override val type: IElementType = node.type
  /**
   * For example, a node at 10..15 with offsetShift 100 reports 110..115.
   */
  override val startOffset: Int = node.startOffset + offsetShift
  override val endOffset: Int = node.endOffset + offsetShift
  /**
   * The text is sliced on first access only, and the shifted offsets must lie within fileText or
   * subSequence throws IndexOutOfBoundsException.
   */
  override val text: CharSequence by lazy { fileText.subSequence(startOffset, endOffset) }

  override fun parent(): MarkdownAstNode? = parent

}
