/*
 * Renders a fenced code block node as HTML: a header holding the language label and a copy link,
 * followed by a pre element with one code element per content line. processNode gets the language,
 * display lines and raw lines from buildCodeFenceData, works out the source range they cover, and
 * passes everything to appendCodeFence, whose block argument calls appendCodeBlock. Every wrapper
 * and line element carries a start..end source-offset attribute.
 */
package fleet.plugins.markdown.frontend.preview

import andel.text.TextRange

import fleet.plugins.markdown.frontend.language.getTextRange

import org.intellij.markdown.MarkdownTokenTypes
import org.intellij.markdown.ast.ASTNode
import org.intellij.markdown.ast.getTextInNode
import org.intellij.markdown.html.GeneratingProvider
import org.intellij.markdown.html.HtmlGenerator

class CodeFenceGeneratingProvider(private val copyCallback: String) : GeneratingProvider {

  override fun processNode(visitor: HtmlGenerator.HtmlGeneratingVisitor, text: String, node: ASTNode) {

    val (language, lines, rawLines) = buildCodeFenceData(node, text)

    val builder = StringBuilder()
    // Raw lines keep every EOL, so joining them preserves line breaks; trimming removes newlines
    // only at the ends of the block.
    val rawContent = rawLines.joinToString("").trim('\n')

    // Get the position from the first and last content lines, or fall back to the node range for empty code fences.
    val start = lines.firstOrNull()?.range?.start ?: node.startOffset.toLong()
    val end = lines.lastOrNull()?.range?.end ?: node.endOffset.toLong()
    val wholeRange = TextRange(start, end)
    builder.appendCodeFence(language, copyCallback, rawContent, wholeRange) {
      appendCodeBlock(lines, wholeRange)
    }

    visitor.consumeHtml(builder.toString())
  }

  private data class CodeFenceData(val language: String?, val lines: List<Line>, val rawLines: List<CharSequence>)

  private fun buildCodeFenceData(node: ASTNode, text: String): CodeFenceData {
    val children = node.children

    val languageNode = children.firstOrNull { it.type == MarkdownTokenTypes.FENCE_LANG }
    val language = languageNode?.let { HtmlGenerator.leafText(text, it).toString().trim() }

    val codeLines = children.filter {
      it.type == MarkdownTokenTypes.CODE_FENCE_CONTENT || it.type == MarkdownTokenTypes.EOL
    }

    // Indentation of the fence itself (at most 10 spaces), stripped from every content line
    val indents = node.getTextInNode(text).commonPrefixWith(" ".repeat(10)).length
    val lines = mutableListOf<Line>()
    val rawLines = mutableListOf<CharSequence>()

    var prevIsEol = false
    for (ln in codeLines) {
      // An EOL child gets its own entry only when the previous child was also an EOL, which marks
      // an empty line. The EOL that ends a content line is dropped because that line already has
      // an entry. For example, content "a", EOL, EOL, content "b" yields "a", an empty line, then
      // "b".
      if (ln.type != MarkdownTokenTypes.EOL || prevIsEol) {
        lines.add(Line(with(HtmlGenerator) { trimIndents(leafText(text, ln, false), indents) }, getTextRange(ln)))
      }

      // Unlike lines, every child is kept here, including all EOLs, so the copied text matches the
      // source.
      rawLines.add(with(HtmlGenerator) { trimIndents(ln.getTextInNode(text), indents) })

      prevIsEol = ln.type == MarkdownTokenTypes.EOL
    }
    return CodeFenceData(language, lines, rawLines)
  }

  companion object {
    internal fun StringBuilder.appendCodeBlock(lines: List<Line>, wholeRange: TextRange) {
      append("<pre class=\"code-fence-content\" ${HtmlGenerator.SRC_ATTRIBUTE_NAME}=\"${wholeRange.start}..${wholeRange.end}\">")
      for ((line, range) in lines) {
        append("<code ${HtmlGenerator.SRC_ATTRIBUTE_NAME}=\"${range.start}..${range.end}\">")
        append(line)
        append("</code>")
      }
      append("</pre>")
    }

    internal fun StringBuilder.appendCodeFence(
      language: String? = null,
      copyCallback: String,
      contentToCopy: String,
      range: TextRange,
      block: StringBuilder.() -> Unit
    ) {
      append("<div class=\"code-fence\" ${HtmlGenerator.SRC_ATTRIBUTE_NAME}=\"${range.start}..${range.end}\">")
      append("<div class=\"code-fence-header\">")

      // Language
      append("<span>")
      append(language ?: "")
      append("</span>")

      // Copy button
      val encodedContent = PreviewContentEncoding.encodeContent(contentToCopy, Charsets.UTF_8)
      // The encoded content is placed in a single-quoted string argument to the callback, which
      // runs when the copy link is clicked.
      val code = "$copyCallback('$encodedContent')"
      append("<a class=\"copy\" onclick=\"$code\"></a>")

      append("</div>")

      block()

      append("</div>")
    }

    data class Line(val text: CharSequence, val range: TextRange)
  }
}
