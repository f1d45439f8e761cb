package fleet.plugins.markdown.frontend.language

import fleet.ast.NodeAspectId
import fleet.frontend.lang.AspectsRegistrar
import fleet.frontend.lang.FoldableNodeAspect
import fleet.frontend.lang.NodeAspectKey
import org.intellij.markdown.IElementType
import org.intellij.markdown.MarkdownElementTypes
import org.intellij.markdown.flavours.gfm.GFMElementTypes

/**
 * Wraps the type in a key under FoldableNodeAspect.Id, so each element type maps to one folding
 * aspect for that id.
 */
private fun AspectsRegistrar.register(type: IElementType, aspect: () -> FoldableNodeAspect) = 
  register(NodeAspectKey(FoldableNodeAspect.Id, type), aspect)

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
    // Header folds span sibling nodes, so they are computed once from the file node rather than
    // per header element.
    register(MarkdownElementTypes.MARKDOWN_FILE) { MarkdownHeaderFoldableAspect }
}
