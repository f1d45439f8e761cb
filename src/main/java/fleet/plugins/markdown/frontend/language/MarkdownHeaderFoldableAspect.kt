/*
 * Computes fold ranges for Markdown headers: each header folds from its start to just before the
 * next header of the same or a lower level number, or else to the file end. The scan keeps the
 * start offset of the open header at each level.
 */
package fleet.plugins.markdown.frontend.language

import andel.text.TextRange
import andel.text.isNotEmpty
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.frontend.lang.FoldableNodeAspect
import org.intellij.markdown.MarkdownElementTypes

object MarkdownHeaderFoldableAspect : FoldableNodeAspect {
  override fun foldableRegions(node: SyntaxNode): List<TextRange> {
    val file = node as? MarkdownSyntaxNode ?: return emptyList()
    check(file.type == MarkdownElementTypes.MARKDOWN_FILE) { "Should be invoked only on files. Was invoked on ${file.type}." }
    
    fun removeAll(map: MutableMap<Int, Long>, keys: Collection<Int>) {
      for (k in keys) map.remove(k)
    }
    
    return buildList {
      val headers = file
        .children()
        .mapNotNull { it as? MarkdownSyntaxNode }
        .filter { it.type.isHeaderType() }
      
      // level to offset
      val state = hashMapOf<Int, Long>()
      for (header in headers) {
        val level = header.type.headerLevel() ?: continue
        
        // filterKeys returns a copy, so these same-level or deeper headers can be closed and
        // removed from state safely.
        val previousHeaders = state.filterKeys { it >= level }

        for (startOffset in previousHeaders.values) {
          // Example: an H2 at 10 followed by an H2 at 30 gives the range 10..29.
          val range = TextRange(startOffset, (header.startOffset - 1L).coerceAtLeast(0L))
          if (range.isNotEmpty()) {
            add(range)
          }
        }

        removeAll(state, previousHeaders.keys)

        state[level] = header.startOffset
      }
      
      val endOffset = file.endOffset
      // Headers still open here fold to the file end.
      for (startOffset in state.values) {
        val range = TextRange(startOffset, endOffset)
        if (range.isNotEmpty()) {
          add(range)
        }
      }
    }
  }
}
