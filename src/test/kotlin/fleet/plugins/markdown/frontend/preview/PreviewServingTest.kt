/*
 * Tests what the preview page receives and serves. The page gets HTML rendered from a document
 * with front matter, both header styles, a fence, a code span, an autolink, a task list, a table,
 * a definition list and an image, together with the theme's variables. It serves its resources and
 * the files beside the document, and offers copy and scroll hooks. openPreview opens the split
 * view of doc.md and waits for its browser. renderedScript then draws the view so the first
 * content update is run.
 */
package fleet.plugins.markdown.frontend.preview

import fleet.api.FileAddress
import fleet.compose.theme.hostTheme
import fleet.compose.theme.keys.ThemeKind
import fleet.frontend.layout.ShowOpts
import fleet.frontend.navigation.EditorLocation
import fleet.frontend.navigation.RenderOptions
import fleet.frontend.navigation.ViewEntity
import fleet.frontend.navigation.navigate
import fleet.kernel.plugins.Host
import fleet.kernel.rete.matchesFlow
import fleet.kernel.rete.query
import fleet.plugins.jcef.frontend.BrowserId
import fleet.plugins.jcef.frontend.JcefBrowserEntity
import fleet.plugins.jcef.frontend.javascript.JcefQueryResult
import fleet.plugins.jcef.frontend.load
import fleet.plugins.jcef.frontend.runQuery
import fleet.plugins.jcef.frontend.scripts
import fleet.plugins.markdown.frontend.MarkdownPlugin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import noria.NoriaContext
import noria.windowManagement.extensions.WindowManager
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.net.URLDecoder

class PreviewServingTest {
  @TempDir lateinit var dir: File
  private lateinit var host: Host
  private lateinit var view: ViewEntity<MarkdownSplitViewLocation>

  /**
   * The fence mixes both quote kinds, a backtick and non-ASCII characters, and the clipboard must
   * receive it back unchanged.
   */
  private val fence = "val s = \"quotes\" + 'ü' + `✓`"
  private val document = """
    |---
    |title: Secret front matter
    |---
    |Setext Title
    |============
    |
    |## Sub Title
    |
    |```kotlin
    |$fence
    |```
    |
    |A `code span`, <mail@example.com>, Grüße.
    |
    |- [x] done
    |
    || a | b |
    ||---|---|
    || 1 | 2 |
    |
    |Term
    |: Definition
    |
    |![](pic.png)
    |""".trimMargin()

  private fun test(block: suspend CoroutineScope.() -> Unit) = runBlocking { withTimeout(20_000) { block() } }

  /** Opens the split view of doc.md as the user would and returns its preview's browser. */
  private suspend fun openPreview(): JcefBrowserEntity {
    host = Host().load(MarkdownPlugin())
    val address = FileAddress(File(dir, "doc.md").apply { writeText(document) }.path)
    view = navigate(markdownSplitViewTypeId, MarkdownSplitViewLocation(address, EditorLocation(address), MarkdownPreviewId(BrowserId.unique())),
                    ShowOpts(true, true))!!
    val splitView = view.userEntity as MarkdownSplitViewEntity
    // The preview starts as null, so this waits for the first non-null value.
    return query { splitView.preview }.matchesFlow().first { it.value != null }.value!!.browserView
  }

  /** Draws the split view and returns the first update the preview ran: the rendered document with the theme. */
  private suspend fun renderedScript(browser: JcefBrowserEntity): String {
    with(NoriaContext(hostTheme(ThemeKind.Light), host.scope)) { view.renderer(RenderOptions()) }
    // This is the first recorded script that names main-content.
    return browser.scripts.mapNotNull { scripts -> scripts.firstOrNull { "main-content" in it } }.first()
  }

  /**
   * The rendered HTML sits inside decodeURIComponent with backticks around it. The regex takes the
   * first such argument, and URLDecoder decodes it as UTF-8.
   */
  private fun html(script: String) = URLDecoder.decode(Regex("decodeURIComponent\\(`(.*?)`\\)").find(script)!!.groupValues[1], Charsets.UTF_8)

  /**
   * This collects every String field starting with "--" in the class, then repeats recursively for
   * each nested class. get(null) reads the fields as static values.
   */
  private fun names(type: Class<*>): List<String> =
    type.declaredFields.filter { it.type == String::class.java }.map { it.get(null) as String }.filter { it.startsWith("--") } +
    type.declaredClasses.flatMap(::names)

  @Test
  fun `preview shows the rendered document with the theme's variables`() = test {
    val script = renderedScript(openPreview())
    val html = html(script)
    // The root div's md-src-pos spans the whole source, from 0 to the document's length.
    assertTrue(html.startsWith("<div md-src-pos=\"0..${document.length}\">"), html)
    listOf("<div class=\"code-fence\"", "<span>kotlin</span>", "<code md-src-pos=", "<a class=\"copy\"", "<code class=\"code-span\"",
           "href=\"mailto:mail@example.com\"", "class=\"setext\"", "id=\"setext-title\"", "id=\"sub-title\"", "<dl", "<dt", "<dd",
           "Grüße", "<img src=\"pic.png\"").forEach { assertTrue(it in html, it) }
    // Front matter must not be rendered.
    assertFalse("Secret front matter" in html)
    names(PreviewThemeVariables::class.java).forEach { assertTrue("setProperty(\"$it\"" in script, it) }
    // A light theme picks the dark copy icon.
    assertTrue("setProperty(\"--code-fence-copy-icon\", \"var(--code-fence-copy-icon-dark)\")" in script)
  }

  @Test
  fun `a dark theme picks the light copy icon`() = test {
    val code = ThemeVariablesUpdateCodeBuilder(NoriaContext(hostTheme(ThemeKind.Dark), this))
    assertTrue("setProperty(\"--code-fence-copy-icon\", \"var(--code-fence-copy-icon-light)\")" in code)
  }

  @Test
  fun `page serves the index, its resources and files beside the document`() = test {
    val browser = openPreview()
    File(dir, "pic.png").writeBytes(byteArrayOf(1, 2, 3))
    val index = browser.load()
    assertEquals(200 to "text/html", index.header.statusCode to index.header.mimeType)
    // drop(1) skips the base tag's href, the preview base URL. The remaining links are the page's
    // resources, compared by file name.
    val paths = Regex("(?:href|src)=\"([^\"]+)\"").findAll(index.body.decodeToString()).map { it.groupValues[1] }.drop(1).toList()
    assertEquals(setOf("overlayscrollbars.css", "default.css", "copy-light.png", "copy-dark.png", "overlayscrollbars.browser.es6.js",
                       "Scroll.js", "HeaderLinkHandler.js"), paths.map { it.substringAfterLast('/') }.toSet())
    val types = mapOf("css" to "text/css", "png" to "image/png", "js" to "text/javascript")
    for (path in paths) {
      val response = browser.load(path)
      // The expected MIME type is chosen from the path's extension, so a .js path must answer
      // text/javascript.
      assertEquals(200 to types[path.substringAfterLast('.')], response.header.statusCode to response.header.mimeType, path)
      assertTrue(response.body.isNotEmpty(), path)
    }
    // "pic.png" resolves beside doc.md, which is where the file was written.
    val pic = browser.load("pic.png")
    assertEquals(200 to "image/png", pic.header.statusCode to pic.header.mimeType)
    assertArrayEquals(byteArrayOf(1, 2, 3), pic.body)
  }

  @Test
  fun `a missing file answers 404, another read error 500`() = test {
    val browser = openPreview()
    // A folder named folder.png cannot be read as a file and gives 500, while a missing file gives
    // 404.
    File(dir, "folder.png").mkdir()
    assertEquals(404, browser.load("missing.png").header.statusCode)
    assertEquals(500, browser.load("folder.png").header.statusCode)
  }

  @Test
  fun `styles come from the file the property names`() = test {
    val css = File(dir, "custom.css").apply { writeText("body { color: red; }") }
    // The property replaces the default styles. Clearing it in finally restores the default even
    // if the check fails.
    System.setProperty("fleet.markdown.default.css.path", css.path)
    try {
      assertEquals(css.readText(), openPreview().load("__preview__/default.css").body.decodeToString())
    }
    finally {
      System.clearProperty("fleet.markdown.default.css.path")
    }
  }

  @Test
  fun `copy button puts the fence's content on the clipboard`() = test {
    val browser = openPreview()
    // The copy link's onclick calls a query function with a single-quoted argument. Running that
    // query with the argument copies the fence's text, while a null argument fails.
    val (function, argument) = Regex("onclick=\"(\\w+)\\('([^']*)'\\)\"").find(html(renderedScript(browser)))!!.destructured
    assertEquals(JcefQueryResult.Success(null), browser.runQuery(function, argument))
    assertEquals(fence, WindowManager.clipboard)
    assertInstanceOf(JcefQueryResult.Failure::class.java, browser.runQuery(function, null))
  }

  @Test
  fun `scrolling runs the page's scroll function at the offset`() = test {
    val browser = openPreview()
    scrollToOffset((view.userEntity as MarkdownSplitViewEntity).preview!!, 42)
    // This finds the function called with 42, then checks that Scroll.js defines it with an offset
    // parameter.
    val function = Regex("(\\w+)\\(42\\)").find(browser.scripts.value.joinToString())!!.groupValues[1]
    assertTrue("function $function(offset)" in browser.load("__preview__/Scroll.js").body.decodeToString())
  }
}
