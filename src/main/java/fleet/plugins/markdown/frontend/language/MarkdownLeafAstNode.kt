/*
 * Wraps a parser node as a childless tree node, moving its offsets by offsetShift and cutting its
 * text from the whole file.
 */
package fleet.plugins.markdown.frontend.language

import org.intellij.markdown.IElementType
import org.intellij.markdown.ast.ASTNode

internal class MarkdownLeafAstNode(private val node: ASTNode,
                                   private val fileText: CharSequence,
                                   private val offsetShift: Int,
                                   private val parent: MarkdownCompositeAstNode?) : MarkdownAstNode {
  override val type: IElementType = node.type
  /**
   * The text is cut only on first read, after startOffset and endOffset below have been set; a
   * node at 3..7 with shift 10 reads fileText from 13 up to 17.
   */
  override val text: CharSequence by lazy {
    fileText.subSequence(startOffset, endOffset)
  }
  override val startOffset: Int = node.startOffset + offsetShift
  override val endOffset: Int = node.endOffset + offsetShift

  override fun parent(): MarkdownAstNode? {
    return parent
  }

  override fun children(): List<MarkdownAstNode> {
    return emptyList()
  }

  override fun toString() = "MarkdownLeafAstNode($type)"
}
