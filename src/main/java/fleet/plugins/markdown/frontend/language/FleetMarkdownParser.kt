package fleet.plugins.markdown.frontend.language

import andel.text.Text
import andel.text.TextRange
import fleet.ast.AST
import fleet.frontend.lang.Parser
import fleet.plugins.markdown.frontend.preview.MarkdownDefaultFlavour
import fleet.util.CancellationToken
import org.intellij.markdown.IElementType
import org.intellij.markdown.MarkdownElementTypes
import org.intellij.markdown.ast.ASTNode
import org.intellij.markdown.parser.MarkdownParser

/**
 * Parses documents with [MarkdownDefaultFlavour]: the block structure at once, the inline content of
 * each inline holder when [MarkdownLazyCompositeNode] first needs it.
 */
object FleetMarkdownParser : Parser<IElementType> {
  /**
   * oldTree is not used, so every parse reads the whole text anew.
   */
  override fun parse(newText: Text, oldTree: AST<IElementType>?, cancellationToken: CancellationToken): MarkdownAst {
    val text = newText.charSequence()
    // Inline holders are left unexpanded here. Their content is parsed when a node first needs it.
    val root = parse(MarkdownElementTypes.MARKDOWN_FILE, text, false, cancellationToken)
    return MarkdownAst(MarkdownAstNode.create(root, text, 0, null))
  }

  /**
   * With [parseInlines], the children of the result are the inline nodes of [text] (offsets relative to
   * [text]); without, its blocks, inline holders left unexpanded.
   */
  fun parse(type: IElementType, text: CharSequence, parseInlines: Boolean, cancellationToken: CancellationToken): ASTNode {
    // The callback lets a cancelled token stop the parse through checkCancelled.
    val parser = MarkdownParser(MarkdownDefaultFlavour, true) { cancellationToken.checkCancelled() }
    // Inline parsing covers the whole of [text], from 0 to its length.
    return if (parseInlines) parser.parseInline(type, text, 0, text.length) else parser.parse(type, text, false)
  }
}

/**
 * The types that a parse without inlines leaves as leaves holding inline content.
 */
internal fun isInlineHolder(type: IElementType): Boolean = type in MarkdownParser.INLINE_CONTENT_TYPES

fun getTextRange(node: ASTNode): TextRange = TextRange(node.startOffset.toLong(), node.endOffset.toLong())
