/*
 * Defines the flavour used for parsing and the preview. It keeps GFM but swaps in the preview's
 * marker processor and layers its own HTML providers over GFM's map. Kotlin's map plus lets
 * right-hand entries replace existing keys, so these providers override GFM's for the same element
 * types. The definition list and front matter nodes the marker processor produces get their
 * providers here too: definition lists render as dl, dt and dd, and front matter renders nothing.
 */
package fleet.plugins.markdown.frontend.preview

import fleet.plugins.markdown.frontend.language.flavour.DefinitionListElementTypes
import fleet.plugins.markdown.frontend.language.flavour.FrontMatterHeaderElementTypes
import org.intellij.markdown.IElementType
import org.intellij.markdown.MarkdownElementTypes
import org.intellij.markdown.MarkdownTokenTypes
import org.intellij.markdown.ast.ASTNode
import org.intellij.markdown.ast.accept
import org.intellij.markdown.flavours.gfm.GFMFlavourDescriptor
import org.intellij.markdown.html.GeneratingProvider
import org.intellij.markdown.html.HtmlGenerator
import org.intellij.markdown.html.TrimmingInlineHolderProvider
import org.intellij.markdown.html.URI
import org.intellij.markdown.parser.LinkMap
import org.intellij.markdown.parser.MarkerProcessorFactory

/**
 * Name of the browser query that the copy button of a code fence calls with the encoded content.
 */
internal const val CopyCodeFenceQueryFunction = "copyCodeFenceContent"

/**
 * GFM with the preview's marker processor (definition lists, front matter) and its HTML providers.
 */
object MarkdownDefaultFlavour : GFMFlavourDescriptor() {
  /**
   * This factory is what lets the parser produce definition list and front matter nodes at all.
   */
  override val markerProcessorFactory: MarkerProcessorFactory = MarkdownDefaultMarkerProcessor.Factory

  /**
   * Because right-hand entries win, this map also swaps GFM's ATX and setext header rendering for
   * the id-generating providers.
   */
  override fun createHtmlGeneratingProviders(linkMap: LinkMap, baseURI: URI?): Map<IElementType, GeneratingProvider> =
    super.createHtmlGeneratingProviders(linkMap, baseURI) + mapOf(
      MarkdownElementTypes.CODE_FENCE to CodeFenceGeneratingProvider(CopyCodeFenceQueryFunction),
      MarkdownElementTypes.CODE_SPAN to CodeSpanGeneratingProvider(),
      MarkdownTokenTypes.EMAIL_AUTOLINK to EmailAutolinkGeneratingProvider,
      MarkdownElementTypes.SETEXT_1 to SetextHeaderGeneratingProvider("h1"),
      MarkdownElementTypes.SETEXT_2 to SetextHeaderGeneratingProvider("h2"),
      MarkdownElementTypes.ATX_1 to HeaderGeneratingProvider("h1"),
      MarkdownElementTypes.ATX_2 to HeaderGeneratingProvider("h2"),
      MarkdownElementTypes.ATX_3 to HeaderGeneratingProvider("h3"),
      MarkdownElementTypes.ATX_4 to HeaderGeneratingProvider("h4"),
      MarkdownElementTypes.ATX_5 to HeaderGeneratingProvider("h5"),
      MarkdownElementTypes.ATX_6 to HeaderGeneratingProvider("h6"),
      DefinitionListElementTypes.DEFINITION_LIST to DefinitionListItemProvider("dl"),
      DefinitionListElementTypes.TERM to DefinitionListItemProvider("dt"),
      DefinitionListElementTypes.DEFINITION to DefinitionListItemProvider("dd"),
      FrontMatterHeaderElementTypes.FRONT_MATTER_HEADER to Skipped,
    )

  /** Renders nothing: the front matter header stays out of the body. */
  private object Skipped : GeneratingProvider {
    // Children are not visited, so neither the delimiter lines nor the content lines reach the
    // HTML.
    override fun processNode(visitor: HtmlGenerator.HtmlGeneratingVisitor, text: String, node: ASTNode) = Unit
  }

  /**
   * Renders [tag] around the children; a paragraph child (the text of a term or definition) renders inline.
   */
  private class DefinitionListItemProvider(private val tag: String) : GeneratingProvider {
    /**
     * Each definition list node renders as its tag around its children: dl for the list, dt for a
     * term and dd for a definition.
     */
    override fun processNode(visitor: HtmlGenerator.HtmlGeneratingVisitor, text: String, node: ASTNode) {
      visitor.consumeTagOpen(node, tag)
      for (child in node.children) {
        // A paragraph child goes through InlineText, so its inline content is written with no p
        // element inside dt or dd. Every other child, such as the definition marker, is visited
        // normally.
        if (child.type == MarkdownElementTypes.PARAGRAPH) InlineText.processNode(visitor, text, child) else child.accept(visitor)
      }
      visitor.consumeTagClose(tag)
    }
  }

  /**
   * One shared instance renders the inline content of every term and definition paragraph.
   */
  private object InlineText : TrimmingInlineHolderProvider()
}
