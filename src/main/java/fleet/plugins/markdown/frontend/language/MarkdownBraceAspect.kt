/*
 * Base for Markdown brace aspects. Each subclass fixes its token type, the paired token type, both
 * symbols and whether it is the right side. It also decides whether typing a brace should offer
 * its counterpart, by looking at the node that follows.
 */
package fleet.plugins.markdown.frontend.language

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.frontend.lang.SimpleBraceNodeAspect
import noria.model.components.editor.SuggestClosing
import org.intellij.markdown.IElementType
import org.intellij.markdown.MarkdownTokenTypes

abstract class MarkdownBraceAspect(
  val isRight: Boolean,
  override val nodeType: IElementType,
  override val pairedNodeType: IElementType,
  val symbol: String,
  val pairedSymbol: String,
) : SimpleBraceNodeAspect {

  private val nonSuggestedTypes = arrayOf(
    MarkdownTokenTypes.WHITE_SPACE,
    MarkdownTokenTypes.EOL,
    MarkdownTokenTypes.RPAREN,
    MarkdownTokenTypes.RBRACKET,
    MarkdownTokenTypes.GT
  )

  // Closing is suggested only at the end or before whitespace and closing tokens
  fun shouldSuggestClosing(syntaxNode: SyntaxNode): SuggestClosing = when (syntaxNode.nextSibling()?.type as? IElementType) {
    // For example, '(' followed by EOL, or by no sibling at all, gives Visible("(", ")"), while
    // '(' followed by text gives None.
    null, in nonSuggestedTypes -> SuggestClosing.Visible(symbol, pairedSymbol)
    else -> SuggestClosing.None
  }
}
