/*
 * Supplies code folding for Markdown. Each listed element type gets a FoldableNodeAspect
 * registered under the foldable-aspect id. MarkdownFoldableBlockAspect folds a node as one range
 * when the node's type matches its own. registerFoldableAspects wires nine block types to shared
 * instances in TrivialFoldableAspects and hands the whole-file type to
 * MarkdownHeaderFoldableAspect.
 */
package fleet.plugins.markdown.frontend.language

import andel.text.TextRange
import fleet.ast.NodeAspectId
import fleet.ast.getTextRange
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.frontend.lang.AspectsRegistrar
import fleet.frontend.lang.FoldableNodeAspect
import fleet.frontend.lang.NodeAspectKey
import org.intellij.markdown.IElementType
import org.intellij.markdown.MarkdownElementTypes
import org.intellij.markdown.flavours.gfm.GFMElementTypes

data class MarkdownFoldableBlockAspect(
  private val type: IElementType
) : FoldableNodeAspect {
  /**
   * Returns the node's whole text range as a single region, or nothing when the type differs. For
   * example, a CODE_FENCE aspect given a CODE_FENCE node spanning 20..80 returns [20..80], and
   * given a paragraph node it returns an empty list.
   */
  override fun foldableRegions(node: SyntaxNode): List<TextRange> {
    return if (node.type == type) listOf(node.getTextRange()) else emptyList()
  }
}

/**
 * Helper that builds the key from FoldableNodeAspect.Id and the element type, so each registration
 * below only has to name the type and the aspect supplier.
 */
private fun AspectsRegistrar.register(type: IElementType, aspect: () -> FoldableNodeAspect) = 
  register(NodeAspectKey(FoldableNodeAspect.Id, type), aspect)

/**
 * The supplier lambdas return the same shared objects on every call rather than creating new
 * aspects.
 */
internal fun AspectsRegistrar.registerFoldableAspects() {
    register(MarkdownElementTypes.CODE_BLOCK) { TrivialFoldableAspects.codeBlock }
    register(MarkdownElementTypes.CODE_FENCE) { TrivialFoldableAspects.codeFence }
    register(MarkdownElementTypes.CODE_SPAN) { TrivialFoldableAspects.codeSpan }
    register(MarkdownElementTypes.LINK_DESTINATION) { TrivialFoldableAspects.linkDestination }
    register(GFMElementTypes.TABLE) { TrivialFoldableAspects.table }
    register(MarkdownElementTypes.UNORDERED_LIST) { TrivialFoldableAspects.unorderedList }
    register(MarkdownElementTypes.ORDERED_LIST) { TrivialFoldableAspects.orderedList }
    register(MarkdownElementTypes.HTML_BLOCK) { TrivialFoldableAspects.htmlBlock }
    register(MarkdownElementTypes.BLOCK_QUOTE) { TrivialFoldableAspects.blockQuote }
    // The root file node is handled by MarkdownHeaderFoldableAspect rather than by a whole-node
    // block aspect.
    register(MarkdownElementTypes.MARKDOWN_FILE) { MarkdownHeaderFoldableAspect }
}

/**
 * One block aspect for each element type that folds as a whole.
 */
internal object TrivialFoldableAspects {
  /**
   * Each type here must match the one it is registered under, because foldableRegions returns
   * nothing when the node's type differs from the aspect's type.
   */
  val codeBlock = MarkdownFoldableBlockAspect(MarkdownElementTypes.CODE_BLOCK)
  val codeFence = MarkdownFoldableBlockAspect(MarkdownElementTypes.CODE_FENCE)
  val codeSpan = MarkdownFoldableBlockAspect(MarkdownElementTypes.CODE_SPAN)
  val linkDestination = MarkdownFoldableBlockAspect(MarkdownElementTypes.LINK_DESTINATION)
  val table = MarkdownFoldableBlockAspect(GFMElementTypes.TABLE)
  val unorderedList = MarkdownFoldableBlockAspect(MarkdownElementTypes.UNORDERED_LIST)
  val orderedList = MarkdownFoldableBlockAspect(MarkdownElementTypes.ORDERED_LIST)
  val htmlBlock = MarkdownFoldableBlockAspect(MarkdownElementTypes.HTML_BLOCK)
  val blockQuote = MarkdownFoldableBlockAspect(MarkdownElementTypes.BLOCK_QUOTE)
}
