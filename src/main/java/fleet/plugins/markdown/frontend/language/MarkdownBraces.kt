/*
 * Declares one concrete brace aspect for each Markdown bracket token. Each passes isRight, its own
 * token type, the paired type, its symbol and the paired symbol to MarkdownBraceAspect.
 */
package fleet.plugins.markdown.frontend.language

import org.intellij.markdown.MarkdownTokenTypes

object MarkdownBraces {
  /**
   * Left variants pass isRight = false. Right variants mirror them, with the token types and the
   * symbols swapped.
   */
  class LeftParenthesis : MarkdownBraceAspect(false, MarkdownTokenTypes.LPAREN, MarkdownTokenTypes.RPAREN, "(", ")")
  class RightParenthesis : MarkdownBraceAspect(true, MarkdownTokenTypes.RPAREN, MarkdownTokenTypes.LPAREN, ")", "(")

  class LeftSquareBracket : MarkdownBraceAspect(false, MarkdownTokenTypes.LBRACKET, MarkdownTokenTypes.RBRACKET, "[", "]")
  class RightSquareBracket : MarkdownBraceAspect(true, MarkdownTokenTypes.RBRACKET, MarkdownTokenTypes.LBRACKET, "]", "[")

  class LeftAngleBracket : MarkdownBraceAspect(false, MarkdownTokenTypes.LT, MarkdownTokenTypes.GT, "<", ">")
  class RightAngleBracket : MarkdownBraceAspect(true, MarkdownTokenTypes.GT, MarkdownTokenTypes.LT, ">", "<")


  /**
   * Both fence aspects use ``` as symbol and paired symbol, so they differ only in isRight and
   * token order.
   */
  class CodeFenceStart :
    MarkdownBraceAspect(false, MarkdownTokenTypes.CODE_FENCE_START, MarkdownTokenTypes.CODE_FENCE_END, "```", "```")

  class CodeFenceEnd :
    MarkdownBraceAspect(true, MarkdownTokenTypes.CODE_FENCE_END, MarkdownTokenTypes.CODE_FENCE_START, "```", "```")
}
