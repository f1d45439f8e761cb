/*
 * Exercises the Markdown language support that MarkdownPlugin contributes to the host. The checks
 * cover its registrations and settings, how files are recognised, and how opened documents behave:
 * reparsing, highlighting, braces, Enter on list items, folding, the outline and offsets. A fresh
 * Host is loaded before each test. Documents are written into a temporary folder and opened with
 * openDocument, so the file name's extension decides the language.
 */
package fleet.plugins.markdown.frontend.language

import andel.editor.Caret
import andel.editor.TransientDocument
import andel.editor.TransientEditor
import andel.operation.Operation
import andel.text.Text
import andel.text.TextRange
import fleet.api.FileAddress
import fleet.ast.WhitespaceNodeAspect
import fleet.common.document.DocumentEntity
import fleet.common.fs.ConfiguratorId
import fleet.common.settings.setSettingsValue
import fleet.frontend.code.formatter.api.FrontendFormatters
import fleet.frontend.editor.LinesLayouts
import fleet.frontend.icons.IconKeys
import fleet.frontend.lang.OutlineItem
import fleet.frontend.lang.QuoteHandlers
import fleet.frontend.lang.WhitespaceNodeType
import fleet.frontend.lang.aspectOf
import fleet.frontend.lang.braces
import fleet.frontend.lang.foldRegions
import fleet.frontend.lang.highlight
import fleet.frontend.lang.outline
import fleet.frontend.lang.pressEnter
import fleet.frontend.language.editDocument
import fleet.frontend.language.openDocument
import fleet.frontend.settings.SettingsKeys
import fleet.com.jetbrains.lang.syntax.leafByOffset
import fleet.kernel.plugins.Host
import fleet.plugins.markdown.frontend.MarkdownPlugin
import fleet.plugins.markdown.frontend.MarkdownSettings
import fleet.plugins.markdown.frontend.MarkdownSettingsKeys
import fleet.plugins.smartMode.common.AdhocProjectConfiguration
import fleet.plugins.smartMode.common.AdhocProjectConfigurators
import kotlinx.coroutines.runBlocking
import noria.model.components.editor.Brace
import noria.model.components.editor.SuggestClosing
import org.intellij.markdown.MarkdownElementTypes
import org.intellij.markdown.MarkdownTokenTypes
import org.intellij.markdown.ast.CompositeASTNode
import org.intellij.markdown.ast.LeafASTNode
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.io.path.writeText

class MarkdownLanguageTest {
  /**
   * The sample holds each highlighted construct once. trimIndent drops the blank first and last
   * lines, so the text ends with a single newline after the closing fence.
   */
  private val sample = """
    # Title
    Text with *em*, **strong**, ~~gone~~, `code`, [link](http://x.org), <b>tag</b>, a@b.org.

    - [ ] task
    - item

    3. third

    ## Sub
    > quote

    ```kt
    val x = 1
    ```

  """.trimIndent()

  @TempDir
  lateinit var dir: Path

  @BeforeEach
  fun load() {
    Host().load(MarkdownPlugin())
  }

  /**
   * runBlocking is needed because openDocument suspends. The name defaults to a .md file so the
   * sample opens as Markdown.
   */
  private fun open(text: String = sample, name: String = "notes.md"): DocumentEntity = runBlocking {
    openDocument(FileAddress(dir.resolve(name).apply { writeText(text) }.toString()))
  }

  /**
   * indexOf finds the first occurrence, so each part passed here must appear once in the text. A
   * missing part would give a range starting at -1.
   */
  private fun DocumentEntity.rangeOf(part: String): TextRange =
    text.toString().indexOf(part).let { TextRange(it.toLong(), (it + part.length).toLong()) }

  private fun DocumentEntity.textAt(range: TextRange) = text.charSequence(range.start, range.end).toString()

  @Test
  fun `registrations reach the host`() {
    // Both end-of-line and whitespace tokens must map to the whitespace node type.
    assertEquals(WhitespaceNodeType, aspectOf(WhitespaceNodeAspect.Id, MarkdownTokenTypes.EOL))
    assertEquals(WhitespaceNodeType, aspectOf(WhitespaceNodeAspect.Id, MarkdownTokenTypes.WHITE_SPACE))
    // single() fails unless exactly one formatter is registered, and likewise for the layouts and
    // configurators below.
    assertTrue(Host.all(FrontendFormatters).single().run { languageId == markdownLanguageId && useById })
    assertTrue(Host.all(LinesLayouts).single().run { langId == markdownLanguageId && isTextFile })
    val (mediaType, configuration) = Host.all(AdhocProjectConfigurators).single()
    assertEquals(markdownMediaType, mediaType)
    assertEquals(AdhocProjectConfiguration(ConfiguratorId("Markdown"), "intellij"), configuration())
    // The order matters: code spans first, then code fences.
    assertEquals(listOf(MarkdownElementTypes.CODE_SPAN, MarkdownElementTypes.CODE_FENCE), Host.all(QuoteHandlers).map { it.second.literalType })
  }

  @Test
  fun `settings are registered and read as the host holds them`() {
    val keys = listOf(MarkdownSettingsKeys.PreviewScrollOnEditorSelection, MarkdownSettingsKeys.CodeFenceEditorHighlighting)
    assertTrue(Host.all(SettingsKeys).containsAll(keys))
    // Both settings start false. The finally block sets them back to false even if the assertion
    // fails.
    assertFalse(MarkdownSettings.isEditorSelectionFollowingEnabled || MarkdownSettings.isCodeFenceEditorHighlightingEnabled)
    keys.forEach { setSettingsValue(it, true) }
    try {
      assertTrue(MarkdownSettings.isEditorSelectionFollowingEnabled && MarkdownSettings.isCodeFenceEditorHighlightingEnabled)
    } finally {
      keys.forEach { setSettingsValue(it, false) }
    }
  }

  @Test
  fun `md and markdown files open as Markdown, txt files do not`() {
    for (name in listOf("notes.md", "notes.markdown")) {
      val document = open(name = name)
      assertEquals(markdownMediaType to markdownLanguageId, document.mediaType to document.language)
    }
    // A .txt file gets no language at all.
    assertNull(open(name = "notes.txt").language)
  }

  @Test
  fun `an edit reparses the document`() {
    val document = open()
    // This replaces "Title" after "# " with "Heading". The leaf at offset 2 only shows the new
    // word if the edit led to a new AST.
    runBlocking { editDocument(document, Operation.replaceAt(2, "Title", "Heading", document.text.charsCount())) }
    assertEquals("Heading", document.ast!!.root()!!.leafByOffset(2)!!.text.toString())
  }

  @Test
  fun `highlighting gives each node its key`() {
    val document = open()
    // containsAll lets other highlighted nodes pass. The lambda prints the actual pairs when the
    // check fails.
    val highlighted = highlight(document).map { document.textAt(it.range) to it.key }
    val scheme = MarkdownEditorScheme
    val expected = listOf(
      "#" to scheme.keyword, "*em*" to scheme.markupItalic, "**strong**" to scheme.markupBold, "gone" to scheme.unused,
      "`code`" to scheme.markupCodeBlock, "http://x.org" to scheme.link, "<b>" to scheme.string, "[ ] " to scheme.constant,
      "- " to scheme.keyword, "3. " to scheme.keyword, "> " to scheme.keyword, "val x = 1" to scheme.markupCodeBlock,
    )
    assertTrue(highlighted.containsAll(expected)) { highlighted.toString() }
  }

  @Test
  fun `braces pair up and suggest closing only before whitespace or at the end`() {
    // Offsets: "[" at 0 pairs with "]" at 2, and "(" at 3 with ")" at 5; each pair appears once
    // from each side. The unpaired "(" at 7 is followed by a space and the one at 14 ends the
    // text, so both suggest ")". The one at 11 is followed by "y", so it suggests nothing.
    val document = open("[a](b) ( x (y (")
    fun at(offset: Long) = TextRange(offset, offset + 1)
    assertEquals(listOf(
      Brace(at(0), at(2), SuggestClosing.None), Brace(at(2), at(0), SuggestClosing.None),
      Brace(at(3), at(5), SuggestClosing.None), Brace(at(5), at(3), SuggestClosing.None),
      Brace(at(7), null, SuggestClosing.Visible("(", ")")), Brace(at(11), null, SuggestClosing.None),
      Brace(at(14), null, SuggestClosing.Visible("(", ")")),
    ), braces(document))
    // The opening backticks span 0..3 and the closing ones 6..9. Each side's paired range is the
    // other side.
    assertEquals(listOf(TextRange(6, 9), TextRange(0, 3)), braces(open("```\nx\n```\n", "fence.md")).map { it.paired })
  }

  @Test
  fun `enter continues a list and removes an empty item`() = runBlocking {
    val document = open()
    // Enter at the end of "- item" starts a new "- " bullet. A second Enter at the caret left on
    // that empty item removes the marker, leaving only a blank line.
    val bullet = pressEnter(document, document.rangeOf("- item").end)
    assertTrue(bullet.text.toString().contains("- item\n- \n"))
    val removed = pressEnter(document, bullet.caret)
    assertEquals(sample.replace("- item\n", "- item\n\n"), removed.text.toString())
    val number = pressEnter(document, document.rangeOf("3. third").end)
    // An ordered item continues with the next number, so 3 becomes 4.
    assertTrue(number.text.toString().contains("3. third\n4. \n"))
  }

  @Test
  fun `numbered marker past the Int range continues with its tail only`() = runBlocking {
    // The eleven digits exceed the Int maximum of 2147483647. The expected result appends only ".
    // ", the marker's tail without a number.
    val text = "99999999999. x\n"
    // The AST is built by hand: LIST_NUMBER covers "99999999999. " at 0..13, the paragraph "x"
    // covers 13..14 and EOL covers 14..15. The caret sits at 15, the end of the text.
    val item = CompositeASTNode(MarkdownElementTypes.LIST_ITEM, listOf(
      LeafASTNode(MarkdownTokenTypes.LIST_NUMBER, 0, 13), LeafASTNode(MarkdownElementTypes.PARAGRAPH, 13, 14)))
    val root = CompositeASTNode(MarkdownElementTypes.MARKDOWN_FILE, listOf(
      CompositeASTNode(MarkdownElementTypes.ORDERED_LIST, listOf(item)), LeafASTNode(MarkdownTokenTypes.EOL, 14, 15)))
    val ast = MarkdownAst(MarkdownAstNode.create(root, text, 0, null))
    val editor = TransientEditor(TransientDocument(Text(text), ast), listOf(Caret(15)))
    MarkdownListEnterHandler().postProcessEnter(editor)
    assertEquals("$text. ", editor.document.text.toString())
  }

  @Test
  fun `blocks and header sections fold`() {
    val document = open()
    // The "# Title" section folds from 0 to the end, and the "## Sub" section from its header to
    // the end. The sets are compared, so order does not matter.
    val end = document.text.charsCount()
    val expected = listOf(
      TextRange(0, end), TextRange(document.rangeOf("## Sub").start, end), document.rangeOf("`code`"),
      document.rangeOf("http://x.org"), document.rangeOf("- [ ] task\n- item"), document.rangeOf("3. third"),
      document.rangeOf("> quote"), document.rangeOf("```kt\nval x = 1\n```"),
    )
    assertEquals(expected.toSet(), foldRegions(document).toSet())
  }

  @Test
  fun `header folds start at offset 0`() {
    // For "# A\n# B\n" the first section stops at 3, before the next header's line. The last one
    // runs to 8, the end of the text.
    assertEquals(listOf(TextRange(0, 3), TextRange(4, 8)), foldRegions(open("# A\n# B\n")))
  }

  @Test
  fun `headers present in the outline`() {
    val icon = IconKeys.Nodes.annotation
    assertEquals(listOf(OutlineItem("# Title", icon), OutlineItem("## Sub", icon)), outline(open()))
    // A header with no text gives no outline item.
    assertEquals(emptyList<OutlineItem>(), outline(open("#\n", "empty.md")))
  }

  @Test
  fun `lazily parsed inlines get offsets in the file`() {
    // The emphasis inside the blockquote is parsed lazily. Its "c" leaf must still report its
    // offset in the file, not within the quote's content.
    val document = open("para\n> a\n> b *c*\n")
    val leaf = document.ast!!.root()!!.leafByOffset(document.rangeOf("c*").start)!!
    assertEquals(MarkdownTokenTypes.TEXT to "c", leaf.type to leaf.text.toString())
  }
}
