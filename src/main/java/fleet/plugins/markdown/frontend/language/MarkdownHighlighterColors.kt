/*
 * Defines one text attributes key per kind of Markdown element, all held as values of a single
 * object. Each key is built by createKey, which puts "markdown." before the given name, so
 * "bold.marker" becomes "markdown.bold.marker". Because these are vals of an object, each key is
 * created once, when the object is first accessed.
 */
package fleet.plugins.markdown.frontend.language

import noria.model.components.editor.TextAttributesKey

internal object MarkdownHighlighterColors {
  val text = createKey("text")
  val bold = createKey("bold")
  /**
   * Keys ending in .marker are separate keys from their content keys, so a marker and the text it
   * encloses can be styled differently.
   */
  val boldMarker = createKey("bold.marker")
  val italic = createKey("italic")
  val italicMarker = createKey("italic.marker")
  val codeSpan = createKey("code.span")
  val codeSpanMarker = createKey("code.span.marker")
  val blockQuote = createKey("block.quote")
  val blockQuoteMarker = createKey("block.quote.marker")
  val listMarker = createKey("list.marker")
  val headerMarker = createKey("header.marker")
  val unorderedList = createKey("unordered.list")
  val orderedList = createKey("ordered.list")
  val htmlBlock = createKey("html.block")
  val inlineHtml = createKey("inline.html")
  /**
   * There is one key per heading level from 1 to 6, which covers every heading level Markdown
   * allows.
   */
  val headerLevel1 = createKey("header.level.1")
  val headerLevel2 = createKey("header.level.2")
  val headerLevel3 = createKey("header.level.3")
  val headerLevel4 = createKey("header.level.4")
  val headerLevel5 = createKey("header.level.5")
  val headerLevel6 = createKey("header.level.6")
  val hrule = createKey("hrule")
  val codeBlock = createKey("code.block")
  val codeFence = createKey("code.fence")
  val codeFenceMarker = createKey("code.fence.marker")
  val codeFenceLanguage = createKey("code.fence.language")
  val listItem = createKey("list.item")
  val tableSeparator = createKey("table.separator")

  val strikeThrough = createKey("strike.through")
  val linkDefinition = createKey("link.definition")
  val referenceLink = createKey("reference.link")
  val image = createKey("image")
  val explicitLink = createKey("explicit.link")
  val linkText = createKey("link.text")
  val linkDestination = createKey("link.destination")
  val linkLabel = createKey("link.label")
  val linkTitle = createKey("link.title")
  val autoLink = createKey("auto.link")
  val comment = createKey("comment")
  val definitionList = createKey("definition.list")
  val term = createKey("term")
  val definition = createKey("definition")
  val definitionListMarker = createKey("definition.list.marker")

  /**
   * Front matter delimiters get their own key, separate from every other key in this object.
   */
  val frontMatterHeaderDelimiter = createKey("front.matter.header.delimiter")

  private fun createKey(name: String) = TextAttributesKey("markdown.$name")
}
