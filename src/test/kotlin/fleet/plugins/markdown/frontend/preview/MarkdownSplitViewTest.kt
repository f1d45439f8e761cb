/*
 * Tests the Markdown split view opened through markdownSplitViewTypeId. The checks cover where it
 * is created, its split mode for writable and read-only files, what it draws, how edits and the
 * editor's visible range reach the preview browser, and what it takes from the editor view. Each
 * test loads a fresh Host, writes a file into a temporary folder and navigates to the view. It
 * then waits on query flows or on the scripts the browser recorded, because the preview entity and
 * its updates arrive asynchronously.
 */
package fleet.plugins.markdown.frontend.preview

import andel.operation.Operation
import andel.text.TextRange
import com.jetbrains.rhizomedb.DB
import fleet.api.FileAddress
import fleet.common.document.EditorVisibleTextRange
import fleet.common.settings.setSettingsValue
import fleet.compose.theme.hostTheme
import fleet.compose.theme.keys.ThemeKind
import fleet.frontend.editor.EditorRenderingSettingsKeys
import fleet.frontend.editor.EditorTabRelationEntity
import fleet.frontend.getStatusBarRenderer
import fleet.frontend.language.editDocument
import fleet.frontend.language.openDocument
import fleet.frontend.layout.ShowOpts
import fleet.frontend.navigation.EditorLocation
import fleet.frontend.navigation.NavigationParameters
import fleet.frontend.navigation.RenderOptions
import fleet.frontend.navigation.Renderer
import fleet.frontend.navigation.ViewEntity
import fleet.frontend.navigation.displayName
import fleet.frontend.navigation.editorViewTypeId
import fleet.frontend.navigation.navigate
import fleet.frontend.navigation.viewType
import fleet.frontend.ui.components.PreviewSplitMode
import fleet.frontend.ui.editor.EditorSettingsKey
import fleet.kernel.change
import fleet.kernel.plugins.Host
import fleet.kernel.rete.matchesFlow
import fleet.kernel.rete.query
import fleet.plugins.jcef.frontend.BrowserId
import fleet.plugins.jcef.frontend.scripts
import fleet.plugins.markdown.frontend.MarkdownPlugin
import fleet.plugins.markdown.frontend.MarkdownSettingsKeys
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import noria.NoriaContext
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

class MarkdownSplitViewTest {
  @TempDir lateinit var dir: File
  private lateinit var host: Host

  /**
   * The host is kept for drawing contexts and contributions. The 20 second timeout fails any test
   * whose awaited flow never matches.
   */
  private fun test(block: suspend CoroutineScope.() -> Unit) = runBlocking {
    host = Host().load(MarkdownPlugin())
    withTimeout(20_000) { block() }
  }

  /**
   * setWritable(false) makes the file read-only, which decides the split mode. Every location gets
   * a unique BrowserId.
   */
  private fun location(name: String = "a.md", text: String = "# A\n\ntext\n", writable: Boolean = true): MarkdownSplitViewLocation {
    val address = FileAddress(File(dir, name).apply { writeText(text); setWritable(writable) }.path)
    return MarkdownSplitViewLocation(address, EditorLocation(address), MarkdownPreviewId(BrowserId.unique()))
  }

  private suspend fun open(location: MarkdownSplitViewLocation = location()) =
    navigate(markdownSplitViewTypeId, location, ShowOpts(true, true))!!

  /**
   * The cast fails if the view's entity is not a split view.
   */
  private val ViewEntity<MarkdownSplitViewLocation>.splitView get() = userEntity as MarkdownSplitViewEntity

  /**
   * The preview starts as null, so this waits for the first non-null value.
   */
  private suspend fun ViewEntity<MarkdownSplitViewLocation>.preview() =
    query { splitView.preview }.matchesFlow().first { it.value != null }.value!!

  /**
   * drawn is cleared first, so the result holds only this render's lines.
   */
  private fun ViewEntity<*>.draw(context: NoriaContext = NoriaContext(hostTheme(ThemeKind.Light), host.scope)): List<String> =
    with(context) { drawn.clear(); renderer(RenderOptions()); drawn.toList() }

  /**
   * Only scripts calling scrollToSrcOffset count as scrolls.
   */
  private fun scrolls(view: MarkdownPreviewEntity) = view.browserView.scripts.value.filter { "scrollToSrcOffset" in it }

  @Test
  fun `opening a writable file creates the split view beside its editor`() = test {
    val location = location()
    val splitView = open(location).splitView
    assertEquals(location.address, splitView.address)
    // A writable file opens as SplitRight with that mode selected, and the in-preview mode not
    // selected.
    assertEquals(PreviewSplitMode.SplitRight to true, splitView.splitModeEntity.run { previewSplitMode to selected })
    assertFalse(splitView.splitModeInPreviewEntity.selected)
    val settings = splitView.editorLayout!!.editorSettings
    // The embedded editor hides the file status and the locked indicator.
    assertFalse(settings[EditorSettingsKey(EditorRenderingSettingsKeys.showFileStatus)])
    assertFalse(settings[EditorSettingsKey(EditorRenderingSettingsKeys.showFileIsLocked)])
    // Exactly one editor tab relation exists, and the split view owns it.
    assertEquals(listOf(splitView), DB.all(EditorTabRelationEntity::class).map { it.ownerEntity })
    // After switching to SplitDown, opening the same location again must return the same split
    // mode entity.
    DB.write(splitView.splitModeEntity.eid, "previewSplitMode", PreviewSplitMode.SplitDown)
    assertEquals(splitView.splitModeEntity, open(location).splitView.splitModeEntity)
  }

  @Test
  fun `a read-only file opens in the preview alone`() = test {
    val splitView = open(location(writable = false)).splitView
    assertEquals(PreviewSplitMode.PreviewOnly, splitView.splitModeEntity.previewSplitMode)
    assertTrue(splitView.splitModeInPreviewEntity.selected)
  }

  @Test
  fun `a location with no editor location or navigation parameters opens nothing`() = test {
    val address = location().address
    // With no editor location and no parameters, navigate returns null. With a "path" parameter,
    // the view opens for that address.
    assertNull(navigate(markdownSplitViewTypeId, MarkdownSplitViewLocation(address, null, MarkdownPreviewId(BrowserId.unique())), ShowOpts(true, true)))
    val parameters = NavigationParameters(mapOf("path" to address.path))
    assertEquals(address, navigate(markdownSplitViewTypeId, MarkdownSplitViewLocation(address, null, MarkdownPreviewId(BrowserId.unique()), parameters),
                                   ShowOpts(true, true))!!.splitView.address)
  }

  @Test
  fun `panes follow the split mode, with a spinner until the preview exists`() = test {
    val view = open()
    view.preview()
    // SplitRight draws a horizontal half-and-half split, with the editor in the first pane and the
    // browser in the second.
    assertEquals(listOf("mode SplitRight", "split HORIZONTAL Ratio(ratio=0.5)", "first pane:", "editor a.md", "second pane:", "browser"), view.draw())
    DB.write(view.splitView.splitModeEntity.eid, "previewSplitMode", PreviewSplitMode.SplitDown)
    // SplitDown turns the split vertical.
    assertTrue("split VERTICAL Ratio(ratio=0.5)" in view.draw())
    val readOnly = open(location("b.md", writable = false))
    readOnly.preview()
    // Clearing the preview makes the second pane draw a spinner. PreviewOnly draws no first pane.
    change { readOnly.splitView.preview = null }
    assertEquals(listOf("mode PreviewOnly", "split HORIZONTAL Ratio(ratio=0.5)", "second pane:", "spinner"), readOnly.draw())
  }

  @Test
  fun `typing updates the preview once after the debounce`() = test {
    val view = open()
    val browser = view.preview().browserView
    // The view is drawn before waiting because the first content update, the one naming
    // main-content, is only seen after drawing.
    view.draw()
    browser.scripts.first { scripts -> scripts.any { "main-content" in it } }
    val document = view.splitView.editorLayout!!.document!!
    // Each word is inserted at offset 0, so the text starts with "threetwoone".
    for (word in listOf("one", "two", "three")) editDocument(document, Operation.insertAt(0, word, document.text.charsCount()))
    browser.scripts.first { scripts -> scripts.any { "threetwoone" in it } }
    delay(300)
    // After waiting out the debounce, exactly two content updates exist: the first one and a
    // single one for all three edits. The last script run contains the theme's setProperty calls.
    assertEquals(2, browser.scripts.value.count { "main-content" in it })
    assertTrue("setProperty(" in browser.scripts.value.last())
  }

  @Test
  fun `an update sent while the last is still being drawn replaces it`() = test {
    val updates = open().preview().updates
    updates.first()
    val drawn = mutableListOf<String>()
    // UNDISPATCHED subscribes the collector before the emits below. The collector may miss "one",
    // so only the last drawn value is checked.
    val drawing = launch(start = CoroutineStart.UNDISPATCHED) { updates.collect { drawn += it.content } }
    updates.emit(PreviewUpdate("one"))
    updates.emit(PreviewUpdate("two"))
    delay(100)
    assertEquals("two", drawn.last())
    drawing.cancel()
  }

  @Test
  fun `a view with no editor layout sends the preview nothing`() = test {
    // This replaces the editor view type with one whose views have a renderer that draws nothing.
    // The split view then has no editor layout.
    host.contributions.viewType(editorViewTypeId) { _, builder, location -> builder.View(openDocument(location.address)) { _, _ -> Renderer {} } }
    val preview = open().preview()
    delay(300)
    assertEquals(emptyList<PreviewUpdate>(), preview.updates.replayCache)
  }

  @Test
  fun `the preview follows the visible range, and the selection while the setting is on`() = test {
    val view = open()
    val preview = view.preview()
    val range = change {
      // The visible range starts at 5 and the selection is empty at 0. The preview must scroll to
      // 5, the start of the visible range.
      new<EditorVisibleTextRange> {
        editor = view.splitView.editorLayout!!.editor
        visibleRange = TextRange(5, 9)
        selectionRange = TextRange(0, 0)
      }
    }
    preview.browserView.scripts.first { scripts -> scripts.any { "scrollToSrcOffset(5)" in it } }
    // With the setting off, a selection starting at 7 must not scroll the preview to 7.
    change { range.selectionRange = TextRange(7, 8) }
    delay(200)
    assertFalse(scrolls(preview).any { "(7)" in it })
    // Once the setting is on, the same selection scrolls to 7, the selection's start.
    setSettingsValue(MarkdownSettingsKeys.PreviewScrollOnEditorSelection, true)
    preview.browserView.scripts.first { scripts -> scripts.any { "scrollToSrcOffset(7)" in it } }
  }

  @Test
  fun `header, status bar, closing, navigation, actions and locations come from the editor`() = test {
    val location = location()
    val view = open(location)
    val editorView = view.splitView.editorView
    assertEquals("a.md", view.displayName())
    val context = NoriaContext(hostTheme(ThemeKind.Light), host.scope)
    // The status bar drawn is the editor's, for a.md.
    getStatusBarRenderer(view)!!.invoke(context, view)
    assertEquals(listOf("status bar a.md"), context.drawn)
    // The two closing policies are compared through allowClosingByShortcut.
    assertEquals(editorView.closingPolicyDescriptor.provider().allowClosingByShortcut,
                 view.closingPolicyDescriptor.provider().allowClosingByShortcut)
    assertTrue(view.navigationSupport!!.navigate(NavigationParameters(mapOf("path" to location.address.path))))
    // The action context exposes the editor view's entity under "editor".
    assertEquals(editorView.userEntity, view.actionContext!!.data()["editor"])
    assertEquals(location, view.currentLocation())
    val persistent = view.persistentStateGetter()!!
    // The persistent state keeps the editor location, but its previewId differs from the one the
    // view was opened with.
    assertEquals(location.editorLocation, persistent.editorLocation)
    assertNotEquals(location.previewId, persistent.previewId)
  }
}
