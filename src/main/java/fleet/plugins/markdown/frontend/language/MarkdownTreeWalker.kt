/*
 * Orders Markdown AST nodes by start offset and breaks ties by end offset, for binary searches
 * over sibling lists.
 */
package fleet.plugins.markdown.frontend.language

private val startOffsetComparator: Comparator<MarkdownAstNode> = Comparator { a, b ->  a.startOffset.compareTo(b.startOffset) }

internal val NodeRangeComparator: Comparator<MarkdownAstNode> = Comparator { a, b -> startOffsetComparator.compare(a, b)
  .takeIf { it != 0 } ?: a.endOffset.compareTo(b.endOffset)
}
