/*
 * Sets up how the Markdown preview splits text into blocks on top of the CommonMark processor. It
 * swaps in a list of block providers that adds definition lists, front matter and GitHub tables.
 * It also changes the tokens emitted for a GFM list item or quote that carries a checkbox. The
 * Factory builds each processor with GFMConstraints.BASE, and the parser then calls both overrides
 * while it walks the lines.
 */
package fleet.plugins.markdown.frontend.preview

import fleet.plugins.markdown.frontend.language.flavour.DefinitionListMarkerProvider
import fleet.plugins.markdown.frontend.language.flavour.FrontMatterHeaderMarkerProvider

import org.intellij.markdown.MarkdownTokenTypes
import org.intellij.markdown.flavours.commonmark.CommonMarkMarkerProcessor
import org.intellij.markdown.flavours.gfm.GFMConstraints
import org.intellij.markdown.flavours.gfm.GFMTokenTypes
import org.intellij.markdown.flavours.gfm.table.GitHubTableMarkerProvider
import org.intellij.markdown.parser.LookaheadText
import org.intellij.markdown.parser.MarkerProcessor
import org.intellij.markdown.parser.MarkerProcessorFactory
import org.intellij.markdown.parser.ProductionHolder
import org.intellij.markdown.parser.constraints.CommonMarkdownConstraints
import org.intellij.markdown.parser.constraints.MarkdownConstraints
import org.intellij.markdown.parser.constraints.getCharsEaten
import org.intellij.markdown.parser.markerblocks.MarkerBlockProvider
import org.intellij.markdown.parser.markerblocks.providers.AtxHeaderProvider
import org.intellij.markdown.parser.markerblocks.providers.BlockQuoteProvider
import org.intellij.markdown.parser.markerblocks.providers.CodeBlockProvider
import org.intellij.markdown.parser.markerblocks.providers.CodeFenceProvider
import org.intellij.markdown.parser.markerblocks.providers.HorizontalRuleProvider
import org.intellij.markdown.parser.markerblocks.providers.HtmlBlockProvider
import org.intellij.markdown.parser.markerblocks.providers.LinkReferenceDefinitionProvider
import org.intellij.markdown.parser.markerblocks.providers.ListMarkerProvider
import org.intellij.markdown.parser.markerblocks.providers.SetextHeaderProvider
import org.intellij.markdown.parser.sequentialparsers.SequentialParser
import kotlin.math.min

/**
 * Marker processor with the block providers used by the Markdown preview.
 */
internal class MarkdownDefaultMarkerProcessor(
    productionHolder: ProductionHolder,
    constraintsBase: CommonMarkdownConstraints
) : CommonMarkMarkerProcessor(
    productionHolder,
    constraintsBase
) {
    /**
     * Each call builds new provider instances, so none of them keeps state from one call to the
     * next.
     */
    override fun getMarkerBlockProviders(): List<MarkerBlockProvider<MarkerProcessor.StateInfo>> {
        return listOf(
            CodeBlockProvider(),
            CodeFenceProvider(),
            SetextHeaderProvider(),
            BlockQuoteProvider(),
            ListMarkerProvider(),
            HtmlBlockProvider(),
            DefinitionListMarkerProvider(),
            FrontMatterHeaderMarkerProvider(),
            HorizontalRuleProvider(),
            GitHubTableMarkerProvider(),
            AtxHeaderProvider(),
            LinkReferenceDefinitionProvider()
        )
    }

    override fun populateConstraintsTokens(
        pos: LookaheadText.Position,
        constraints: MarkdownConstraints,
        productionHolder: ProductionHolder
    ) {
        // Only constraints that report a checkbox take this path; all others get the CommonMark
        // tokens unchanged.
        if (constraints is GFMConstraints && constraints.hasCheckbox()) {
            val line = pos.currentLine
            // Checkboxes can only appear after the marker.
            var bracketIndex = pos.offsetInCurrentLine
            // Scan forward from the current position to the first '[' on the line, which is where
            // the checkbox starts.
            while (bracketIndex < line.length && line[bracketIndex] != '[') {
                bracketIndex++
            }
            // The rest of the line has no '[', so there is no checkbox to split off and the
            // default tokens are used.
            if (bracketIndex == line.length) {
                return super.populateConstraintsTokens(pos, constraints, productionHolder)
            }
            // The token type comes from the innermost constraint. For example, "1) [x] done" ends
            // in ')' and gives LIST_NUMBER, '>' gives a quote marker, and anything else gives a
            // bullet.
            val tokenType = when (constraints.types.lastOrNull()) {
                '>' -> MarkdownTokenTypes.BLOCK_QUOTE
                '.', ')' -> MarkdownTokenTypes.LIST_NUMBER
                else -> MarkdownTokenTypes.LIST_BULLET
            }
            // This is the absolute offset where the current line starts.
            val markerStart = pos.offset - pos.offsetInCurrentLine

            // The marker token runs from the current position up to the bracket. For example, "-
            // [x] a" on a line starting at offset 10, read from offset 10 with the bracket at
            // index 2, gives 10..12.
            val bulletRange = IntRange(pos.offset, markerStart + bracketIndex)
            // The checkbox runs from the bracket to the end of the characters the constraints
            // consume, never past the next line or EOF. If 6 characters are consumed, the example
            // gives 12..16.
            val checkboxRange = IntRange(
                markerStart + bracketIndex,
                min(
                    pos.offset - pos.offsetInCurrentLine + constraints.getCharsEaten(pos.currentLine),
                    pos.nextLineOrEofOffset
                )
            )
            val nodes = arrayOf(
                SequentialParser.Node(bulletRange, tokenType),
                SequentialParser.Node(checkboxRange, GFMTokenTypes.CHECK_BOX)
            )
            // Both nodes go in as one production, and returning here skips the super call, so the
            // default marker token is not added as well.
            return productionHolder.addProduction(nodes.asList())
        }
        return super.populateConstraintsTokens(pos, constraints, productionHolder)
    }

    /**
     * Every holder gets a new processor, always with the GFM base constraints.
     */
    object Factory : MarkerProcessorFactory {
        override fun createMarkerProcessor(productionHolder: ProductionHolder): MarkerProcessor<*> {
            return MarkdownDefaultMarkerProcessor(productionHolder, GFMConstraints.BASE)
        }
    }
}
