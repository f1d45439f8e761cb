package fleet.plugins.markdown.frontend.language.flavour

import org.intellij.markdown.IElementType
import org.intellij.markdown.MarkdownElementType
import org.intellij.markdown.MarkdownElementTypes
import org.intellij.markdown.parser.LookaheadText
import org.intellij.markdown.parser.MarkerProcessor
import org.intellij.markdown.parser.ProductionHolder
import org.intellij.markdown.parser.constraints.MarkdownConstraints
import org.intellij.markdown.parser.constraints.extendsPrev
import org.intellij.markdown.parser.constraints.getCharsEaten
import org.intellij.markdown.parser.markerblocks.MarkerBlock
import org.intellij.markdown.parser.markerblocks.MarkerBlockImpl
import org.intellij.markdown.parser.markerblocks.MarkerBlockProvider
import org.intellij.markdown.parser.sequentialparsers.SequentialParser

/**
 * Term and definition texts are PARAGRAPH nodes, so they hold inline content like any paragraph.
 */
object DefinitionListElementTypes {
  val DEFINITION_LIST: IElementType = MarkdownElementType("DEFINITION_LIST")
  val TERM: IElementType = MarkdownElementType("TERM")
  val DEFINITION: IElementType = MarkdownElementType("DEFINITION")
  val DEFINITION_MARKER: IElementType = MarkdownElementType("DEFINITION_MARKER", true)
}

/**
 * A term line followed by lines starting with ": " makes a definition list; another term line followed by
 * such a line continues it, any other line ends it.
 */
class DefinitionListMarkerProvider : MarkerBlockProvider<MarkerProcessor.StateInfo> {
  override fun createMarkerBlocks(
    pos: LookaheadText.Position,
    productionHolder: ProductionHolder,
    stateInfo: MarkerProcessor.StateInfo
  ): List<MarkerBlock> {
    // A list starts only on a non-blank line that no enclosing block adds a marker to, and only
    // when the next line is a definition.
    val constraints = stateInfo.currentConstraints
    if (stateInfo.nextConstraints != constraints || pos.charsToNonWhitespace() == null
        || findDefinition(pos.nextLinePosition(), constraints) == null) {
      return emptyList()
    }
    // The first term is added here, because doProcessToken first runs on the newline after it.
    productionHolder.addTerm(pos.offset, pos.nextLineOrEofOffset)
    return listOf(DefinitionListMarkerBlock(constraints, productionHolder))
  }

  /**
   * A term line directly after paragraph text joins the paragraph instead of starting a list.
   */
  override fun interruptsParagraph(pos: LookaheadText.Position, constraints: MarkdownConstraints): Boolean = false
}

private class DefinitionListMarkerBlock(constraints: MarkdownConstraints, private val productionHolder: ProductionHolder) :
  MarkerBlockImpl(constraints, productionHolder.mark()) {
  /**
   * Terms and definitions are added as productions, not as nested blocks.
   */
  override fun allowsSubBlocks(): Boolean = false

  /**
   * -1 is the newline before a line, so processing happens once per line.
   */
  override fun isInterestingOffset(pos: LookaheadText.Position): Boolean = pos.offsetInCurrentLine == -1

  override fun calcNextInterestingOffset(pos: LookaheadText.Position): Int = pos.nextLineOrEofOffset

  override fun getDefaultAction(): MarkerBlock.ClosingAction = MarkerBlock.ClosingAction.DONE

  override fun getDefaultNodeType(): IElementType = DefinitionListElementTypes.DEFINITION_LIST

  // Called on the newline before each line: the line is taken as a definition or a next term, or ends the list.
  override fun doProcessToken(pos: LookaheadText.Position, currentConstraints: MarkdownConstraints): MarkerBlock.ProcessingResult {
    // If the enclosing blocks' markers do not continue on the next line, the list ends there.
    val start = lineStart(pos, constraints) ?: return MarkerBlock.ProcessingResult.DEFAULT
    val end = pos.nextLineOrEofOffset
    val definition = findDefinition(pos, constraints)
    when {
      // For ": foo" at offset 10: the marker is 10..11, the paragraph 12..15 and the definition
      // 10..15.
      definition != null -> productionHolder.addProduction(listOf(
        SequentialParser.Node(definition.first..definition.first + 1, DefinitionListElementTypes.DEFINITION_MARKER),
        SequentialParser.Node(definition.second..end, MarkdownElementTypes.PARAGRAPH),
        SequentialParser.Node(definition.first..end, DefinitionListElementTypes.DEFINITION)
      ))
      // A non-blank line is another term only when a definition follows it.
      pos.originalText.subSequence(start, end).isNotBlank() && findDefinition(pos.nextLinePosition(), constraints) != null ->
        productionHolder.addTerm(start, end)
      else -> return MarkerBlock.ProcessingResult.DEFAULT
    }
    // CANCEL keeps the list open and stops other blocks from taking the line.
    return MarkerBlock.ProcessingResult.CANCEL
  }
}

/**
 * Up to three spaces, then ':', at least one space and some text. ":foo", ": " and a four-space
 * indent do not match.
 */
private val DefinitionStart = Regex("^ {0,3}: +\\S")

// The paragraph is added first so that it nests inside the term of the same range.
private fun ProductionHolder.addTerm(start: Int, end: Int) = addProduction(listOf(
  SequentialParser.Node(start..end, MarkdownElementTypes.PARAGRAPH),
  SequentialParser.Node(start..end, DefinitionListElementTypes.TERM)
))

/**
 * Offset of the line after the newline [eol] past the markers of the enclosing blocks; null if they end there.
 */
private fun lineStart(eol: LookaheadText.Position, constraints: MarkdownConstraints): Int? {
  val lineConstraints = constraints.applyToNextLine(eol)
  // In a block quote whose "> " eats 2 characters, the line starts at eol + 1 + 2.
  return if (lineConstraints.extendsPrev(constraints)) eol.offset + 1 + lineConstraints.getCharsEaten(eol.currentLine) else null
}

/**
 * Offsets of the ':' and of the text if the line after the newline [eol] is a definition, null otherwise.
 */
private fun findDefinition(eol: LookaheadText.Position?, constraints: MarkdownConstraints): Pair<Int, Int>? {
  // A null position, at the end of the text, means there is no definition.
  val start = eol?.let { lineStart(it, constraints) } ?: return null
  val match = DefinitionStart.find(eol.originalText.subSequence(start, eol.nextLineOrEofOffset)) ?: return null
  // The regex is anchored at the line start, so indices in the match are relative to start.
  return start + match.value.indexOf(':') to start + match.range.last
}
