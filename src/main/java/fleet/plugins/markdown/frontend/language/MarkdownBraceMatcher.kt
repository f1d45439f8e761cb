/*
 * Builds the Markdown brace matcher by mapping parenthesis, square, angle and code-fence tokens to
 * new MarkdownBraces aspects. Any other token, and a null token, maps to null, so it takes no part
 * in matching.
 */
package fleet.plugins.markdown.frontend.language

import fleet.ast.AST
import fleet.frontend.lang.ASTBraceMatcher
import noria.model.components.editor.BraceMatcher
import org.intellij.markdown.MarkdownTokenTypes

fun markdownBraceMatcher(): BraceMatcher<AST<*>> {
  return ASTBraceMatcher(
    tokenToBrace = { token ->
      when (token?.type) {
        MarkdownTokenTypes.LPAREN -> MarkdownBraces.LeftParenthesis()
        MarkdownTokenTypes.RPAREN -> MarkdownBraces.RightParenthesis()
        MarkdownTokenTypes.LBRACKET -> MarkdownBraces.LeftSquareBracket()
        MarkdownTokenTypes.RBRACKET -> MarkdownBraces.RightSquareBracket()
        MarkdownTokenTypes.LT -> MarkdownBraces.LeftAngleBracket()
        MarkdownTokenTypes.GT -> MarkdownBraces.RightAngleBracket()

        MarkdownTokenTypes.CODE_FENCE_START -> MarkdownBraces.CodeFenceStart()
        MarkdownTokenTypes.CODE_FENCE_END -> MarkdownBraces.CodeFenceEnd()
        else -> null
      }
    },
    isOpening = { it in arrayOf("(", "[", "<") },
  )
}
