package fleet.plugins.markdown.frontend.language

import andel.text.TextRange
import fleet.ast.getTextRange
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.frontend.lang.FoldableNodeAspect
import org.intellij.markdown.IElementType

data class MarkdownFoldableBlockAspect(
  private val type: IElementType
) : FoldableNodeAspect {
  /**
   * Offers only one region, the node's whole text range, and only when the node's type matches;
   * other nodes fold nothing.
   */
  override fun foldableRegions(node: SyntaxNode): List<TextRange> {
    return if (node.type == type) listOf(node.getTextRange()) else emptyList()
  }
}
