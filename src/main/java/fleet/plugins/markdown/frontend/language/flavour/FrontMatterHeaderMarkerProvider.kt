/*
 * Recognizes a front matter header: a "---" line at offset 0, some lines, and a closing "---"
 * line. When the parser stands at the file start, the provider scans ahead line by line and
 * collects a delimiter token for each fence line and a content token for each non-blank line
 * between them. Only when it finds the closing line does it record these tokens as one production
 * and return a block. That block does nothing but wait for the end of the closing line, then
 * closes with DONE. The closing wraps everything in FRONT_MATTER_HEADER.
 */
package fleet.plugins.markdown.frontend.language.flavour

import org.intellij.markdown.IElementType
import org.intellij.markdown.MarkdownElementType
import org.intellij.markdown.parser.LookaheadText
import org.intellij.markdown.parser.MarkerProcessor
import org.intellij.markdown.parser.ProductionHolder
import org.intellij.markdown.parser.constraints.MarkdownConstraints
import org.intellij.markdown.parser.markerblocks.MarkerBlock
import org.intellij.markdown.parser.markerblocks.MarkerBlockImpl
import org.intellij.markdown.parser.markerblocks.MarkerBlockProvider
import org.intellij.markdown.parser.sequentialparsers.SequentialParser

object FrontMatterHeaderElementTypes {
  val FRONT_MATTER_HEADER: IElementType = MarkdownElementType("FRONT_MATTER_HEADER")
  val FRONT_MATTER_HEADER_DELIMITER: IElementType = MarkdownElementType("FRONT_MATTER_HEADER_DELIMITER", true)
  /** One token per non-blank line between the delimiters. */
  val FRONT_MATTER_HEADER_CONTENT: IElementType = MarkdownElementType("FRONT_MATTER_HEADER_CONTENT", true)
}

/**
 * A "---" line at the very start of the file opens a front matter header that the next "---" line closes;
 * without a closing line there is no header.
 */
class FrontMatterHeaderMarkerProvider : MarkerBlockProvider<MarkerProcessor.StateInfo> {
  override fun createMarkerBlocks(
    pos: LookaheadText.Position,
    productionHolder: ProductionHolder,
    stateInfo: MarkerProcessor.StateInfo
  ): List<MarkerBlock> {
    // Only offset 0 qualifies, so any text before the opening line, even a blank line, means there
    // is no header.
    if (pos.offset != 0 || !isDelimiter(pos.currentLine)) {
      return emptyList()
    }
    // The opening delimiter covers offset 0 up to the end of the first line.
    val nodes = mutableListOf(SequentialParser.Node(0..pos.nextLineOrEofOffset, FrontMatterHeaderElementTypes.FRONT_MATTER_HEADER_DELIMITER))
    var line = pos.nextLinePosition()
    while (line != null) {
      // A position from nextLinePosition stands on the newline before its line, so the line's text
      // starts at offset + 1. For example, in "---\na: 1\n---\n" the content line covers 4..8 and
      // the closing delimiter covers 9..12.
      val range = line.offset + 1..line.nextLineOrEofOffset
      // The line is trimmed only at its end, so "--- " counts as a delimiter but " ---" does not.
      if (isDelimiter(line.currentLine)) {
        productionHolder.addProduction(nodes + SequentialParser.Node(range, FrontMatterHeaderElementTypes.FRONT_MATTER_HEADER_DELIMITER))
        // range.last, the end of the closing line, becomes the offset where the block finishes.
        return listOf(FrontMatterHeaderMarkerBlock(stateInfo.currentConstraints, productionHolder.mark(), range.last))
      }
      // Blank lines inside the header produce no content token.
      if (line.currentLine.isNotBlank()) {
        nodes += SequentialParser.Node(range, FrontMatterHeaderElementTypes.FRONT_MATTER_HEADER_CONTENT)
      }
      line = line.nextLinePosition()
    }
    // End of file was reached without a closing line. Nothing has been added to the production
    // holder, so the opening line parses as ordinary Markdown.
    return emptyList()
  }

  /**
   * The header never interrupts a paragraph; it can only begin at offset 0 anyway.
   */
  override fun interruptsParagraph(pos: LookaheadText.Position, constraints: MarkdownConstraints): Boolean = false

  private fun isDelimiter(line: CharSequence) = line.trimEnd().contentEquals("---")
}

/**
 * Covers the header up to [endOffset], the end of the closing line, where it is done.
 */
private class FrontMatterHeaderMarkerBlock(constraints: MarkdownConstraints, marker: ProductionHolder.Marker, private val endOffset: Int) :
  MarkerBlockImpl(constraints, marker) {
  override fun allowsSubBlocks(): Boolean = false

  /**
   * The block reacts at a single offset, the end of the closing line.
   */
  override fun isInterestingOffset(pos: LookaheadText.Position): Boolean = pos.offset == endOffset

  override fun calcNextInterestingOffset(pos: LookaheadText.Position): Int = endOffset

  /**
   * DONE closes the block as a node of the default type when processing ends it.
   */
  override fun getDefaultAction(): MarkerBlock.ClosingAction = MarkerBlock.ClosingAction.DONE

  override fun getDefaultNodeType(): IElementType = FrontMatterHeaderElementTypes.FRONT_MATTER_HEADER

  /**
   * DEFAULT keeps the block open at every offset it is asked about.
   */
  override fun doProcessToken(pos: LookaheadText.Position, currentConstraints: MarkdownConstraints): MarkerBlock.ProcessingResult =
    MarkerBlock.ProcessingResult.DEFAULT
}
