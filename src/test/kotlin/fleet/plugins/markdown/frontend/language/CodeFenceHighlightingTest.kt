/*
 * Checks that code fences get editor markup from the language named after their opening backticks,
 * and that this markup exists only while the CodeFenceEditorHighlighting setting is on. Each test
 * loads MarkdownPlugin into a fresh Host, writes a file into a temporary folder and opens it as a
 * document. The markup is read from MarkdownCodeFenceMarkupEntity through a query flow, because it
 * appears, moves and vanishes asynchronously after opening, editing or changing the setting.
 */
package fleet.plugins.markdown.frontend.language

import andel.intervals.Interval
import andel.operation.Operation
import com.jetbrains.rhizomedb.lookup
import fleet.api.FileAddress
import fleet.common.document.DocumentEntity
import fleet.common.settings.setSettingsValue
import fleet.frontend.language.editDocument
import fleet.frontend.language.openDocument
import fleet.kernel.plugins.Host
import fleet.kernel.rete.matchesFlow
import fleet.kernel.rete.query
import fleet.plugins.markdown.frontend.MarkdownPlugin
import fleet.plugins.markdown.frontend.MarkdownSettingsKeys
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import noria.model.components.editor.MarkupData
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

class CodeFenceHighlightingTest {
  @TempDir lateinit var dir: File

  /**
   * One fence names a known language, "markdown", and holds a header and an emphasis. The other
   * names "nosuchlang" and must get no markup at all.
   */
  private val text = "Text\n\n```markdown\n# Inner *em*\n```\n\n```nosuchlang\n# not highlighted\n```\n"

  /**
   * The value is null while no markup entity exists for the document, so the tests wait for null
   * or non-null to see markup appear or disappear.
   */
  private fun markup(document: DocumentEntity) =
    query { lookup(MarkdownCodeFenceMarkupEntity::document, document).firstOrNull()?.intervals?.intervals }.matchesFlow()

  @Test
  fun `fences of known languages are highlighted in document offsets, and follow edits`() = runBlocking {
    Host().load(MarkdownPlugin())
    val document = openDocument(FileAddress(File(dir, "a.md").apply { writeText(text) }.path))
    setSettingsValue(MarkdownSettingsKeys.CodeFenceEditorHighlighting, true)
    withTimeout(10_000) {
      // This offset is counted in the whole file, so the assertion proves the fence's markup is
      // placed in document offsets, not fence-local ones.
      val inner = text.indexOf("# Inner").toLong()
      // Several intervals may start at the same offset, so the keys of every interval starting
      // there are collected.
      fun keysAt(intervals: List<Interval<Long, out MarkupData>>, offset: Long) =
        intervals.filter { it.from == offset }.flatMap { it.data.attributes }
      val intervals = markup(document).first { it.value != null }.value!!
      assertEquals(listOf(MarkdownEditorScheme.keyword), keysAt(intervals, inner))
      assertTrue(MarkdownEditorScheme.markupItalic in keysAt(intervals, text.indexOf("*em*").toLong()))
      // Every interval must end before the second fence opens, so the unknown language contributes
      // nothing.
      assertTrue(intervals.all { it.to <= text.indexOf("```nosuchlang") })
      // Inserting "Above\n" shifts all text by 6 characters. The test waits for an interval at
      // inner + 6 and requires the same interval count, so the markup is moved rather than rebuilt
      // partially.
      editDocument(document, Operation.insertAt(0, "Above\n", document.text.charsCount()))
      val moved = markup(document).first { it.value?.any { i -> i.from == inner + 6 } == true }.value!!
      assertEquals(intervals.size, moved.size)
      // Turning the setting off must remove the entity, which makes the flow value null.
      setSettingsValue(MarkdownSettingsKeys.CodeFenceEditorHighlighting, false)
      markup(document).first { it.value == null }
    }
    // runBlocking would otherwise return the last expression's value, and a JUnit test method must
    // return nothing.
    Unit
  }

  @Test
  fun `with the setting off no markup is kept`() = runBlocking {
    Host().load(MarkdownPlugin())
    val document = openDocument(FileAddress(File(dir, "a.md").apply { writeText(text) }.path))
    // This gives the plugin time to produce markup if it were going to. With the setting never
    // turned on, the value must stay null.
    delay(300)
    assertEquals(null, markup(document).first().value)
  }
}
