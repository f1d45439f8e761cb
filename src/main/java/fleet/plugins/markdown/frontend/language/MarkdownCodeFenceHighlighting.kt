/*
 * Keeps code fence highlighting on each Markdown document as interval markup, stored in one
 * MarkdownCodeFenceMarkupEntity per document. The worker watches every document whose language is
 * Markdown, and recomputes whenever the setting or the document text changes.
 * codeFenceHighlightingRanges finds each fence in the parsed Markdown tree and resolves its info
 * string with fenceLanguage. It then parses the fence content alone in that language and shifts
 * the resulting highlights back to document offsets. While the setting is off, the worker deletes
 * the entity.
 */
package fleet.plugins.markdown.frontend.language

import andel.intervals.Interval
import andel.intervals.Intervals
import andel.text.Text
import andel.text.TextRange
import com.jetbrains.rhizomedb.lookup
import fleet.api.workspace.document.LanguageId
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.descendants
import fleet.common.document.DocumentEntity
import fleet.frontend.lang.highlight
import fleet.frontend.lang.parse
import fleet.frontend.language.MediaTypes
import fleet.frontend.language.mediaTypeOf
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.Host
import fleet.kernel.plugins.worker
import fleet.kernel.rete.collectLatest
import fleet.kernel.rete.each
import fleet.kernel.rete.filter
import fleet.kernel.rete.launchOnEach
import fleet.kernel.rete.query
import fleet.plugins.markdown.frontend.MarkdownSettings
import noria.model.components.editor.TextAttributesMarkup
import org.intellij.markdown.MarkdownElementTypes
import org.intellij.markdown.MarkdownTokenTypes

/**
 * While code fence highlighting is on, keeps on each Markdown document one markup entity with its
 * code fences highlighted by the languages their info strings name; while it is off, none.
 */
fun ContributionScope.registerCodeFenceHighlightingWorker() {
  worker("Markdown Code Fence Highlighter") {
    // Each matching document gets its own launched collector. collectLatest cancels a
    // recomputation still running when the setting or text changes again, so only the newest state
    // is written.
    each(DocumentEntity::class).filter { it.language == markdownLanguageId }.launchOnEach { document ->
      query { MarkdownSettings.isCodeFenceEditorHighlightingEnabled to document.text }.collectLatest { (enabled, _) ->
        val ranges = if (enabled) codeFenceHighlightingRanges(document) else emptyList()
        // The intervals are built outside the transaction, so the change block only looks up and
        // writes entities.
        val intervals = Intervals(ranges.map { Interval(it.range.start, it.range.end, TextAttributesMarkup(it.attributes)) })
        change {
          // Looking up the existing entity first keeps at most one markup per document: later runs
          // update its intervals in place instead of adding another.
          val markup = lookup(MarkdownCodeFenceMarkupEntity::document, document).firstOrNull()
          when {
            !enabled -> markup?.delete()
            markup != null -> markup.intervals = intervals
            else -> new<MarkdownCodeFenceMarkupEntity> {
              this.document = document
              debugName = "Markdown code fence highlighting"
              layer = 0
              this.intervals = intervals
            }
          }
        }
      }
    }
  }
}

/**
 * Highlights the content of each code fence whose language the host knows, in document offsets.
 */
internal fun codeFenceHighlightingRanges(document: DocumentEntity): List<HighlightingRange> {
  // A document that has no AST yet gets no ranges.
  val root = document.ast?.root() ?: return emptyList()
  return root.descendants().filter { it.type == MarkdownElementTypes.CODE_FENCE }.flatMap { fence ->
    val info = fence.children().firstOrNull { it.type == MarkdownTokenTypes.FENCE_LANG }?.text?.trim()
    val language = info?.let { fenceLanguage(it.toString()) } ?: return@flatMap emptyList()
    val content = fence.children().filter { it.type == MarkdownTokenTypes.CODE_FENCE_CONTENT }.toList()
    if (content.isEmpty()) return@flatMap emptyList()
    // The span runs from the start of the first content token to the end of the last one, so the
    // newlines between content lines are included.
    val start = content.first().startOffset
    val text = Text(document.text.charSequence(start, content.last().endOffset).toString())
    // Offsets in this tree are relative to the fence text. For example, a highlight at 0-4 in
    // content that starts at document offset 10 becomes 10-14.
    val tree = parse(text, language)?.root() ?: return@flatMap emptyList()
    // Highlights on the same range are merged into one HighlightingRange that carries all of their
    // keys.
    highlight(tree, language).groupBy({ it.range }, { it.key }).map { (range, keys) ->
      HighlightingRange(TextRange(range.start + start, range.end + start), keys)
    }
  }.toList()
}

// A language the host knows by its id, ignoring case, or by a media type's file extension
private fun fenceLanguage(info: String): LanguageId? =
  Host.all(MediaTypes).firstOrNull { it.language.name.equals(info, ignoreCase = true) }?.language
    ?: mediaTypeOf("fence.${info.lowercase()}")?.language
