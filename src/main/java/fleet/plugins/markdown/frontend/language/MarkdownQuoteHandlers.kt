/*
 * Registers quote handlers for Markdown, so backtick code spans and fenced code blocks are each
 * handled as a literal. Each literal is known by its element type together with its opening and
 * closing tokens.
 */
package fleet.plugins.markdown.frontend.language

import fleet.frontend.lang.quoteHandler.LiteralWithQuoteTokensAstQuoteHandler
import fleet.frontend.lang.quoteHandlers
import fleet.kernel.plugins.ContributionScope
import org.intellij.markdown.MarkdownElementTypes
import org.intellij.markdown.MarkdownTokenTypes

fun ContributionScope.markdownQuoteHandlers() {
  quoteHandlers(
    languageId = markdownLanguageId,
    LiteralWithQuoteTokensAstQuoteHandler(MarkdownElementTypes.CODE_SPAN,
                                          MarkdownTokenTypes.BACKTICK, MarkdownTokenTypes.BACKTICK),
    LiteralWithQuoteTokensAstQuoteHandler(MarkdownElementTypes.CODE_FENCE,
                                          MarkdownTokenTypes.CODE_FENCE_START, MarkdownTokenTypes.CODE_FENCE_END)
  )
}
