// The start: does the host's part in a short example. It loads MarkdownPlugin into the stand-in
// host (stubs/), opens the Markdown file given on the command line and runs one user action,
// printing what the user would see.

import andel.operation.Operation
import andel.text.TextRange
import com.jetbrains.rhizomedb.lookup
import fleet.api.FileAddress
import fleet.common.document.EditorVisibleTextRange
import fleet.common.settings.querySettingsKey
import fleet.common.settings.SettingsKey
import fleet.common.settings.setSettingsValue
import fleet.compose.theme.hostTheme
import fleet.compose.theme.keys.ThemeKind
import fleet.frontend.lang.braces
import fleet.frontend.lang.foldRegions
import fleet.frontend.lang.highlight
import fleet.frontend.lang.outline
import fleet.frontend.lang.pressEnter
import fleet.frontend.language.editDocument
import fleet.frontend.language.mediaTypeOf
import fleet.frontend.language.openDocument
import fleet.frontend.layout.ShowOpts
import fleet.frontend.navigation.EditorLocation
import fleet.frontend.navigation.RenderOptions
import fleet.frontend.navigation.ViewEntity
import fleet.frontend.navigation.ViewType
import fleet.frontend.navigation.navigate
import fleet.kernel.change
import fleet.kernel.plugins.Host
import fleet.kernel.plugins.Worker
import fleet.kernel.rete.matchesFlow
import fleet.kernel.rete.query
import fleet.plugins.jcef.frontend.BrowserId
import fleet.plugins.jcef.frontend.load
import fleet.plugins.jcef.frontend.runQuery
import fleet.plugins.jcef.frontend.scripts
import fleet.plugins.markdown.frontend.MarkdownPlugin
import fleet.plugins.markdown.frontend.MarkdownSettingsKeys
import fleet.plugins.markdown.frontend.language.MarkdownCodeFenceMarkupEntity
import fleet.plugins.markdown.frontend.preview.MarkdownPreviewEntity
import fleet.plugins.markdown.frontend.preview.MarkdownPreviewId
import fleet.plugins.markdown.frontend.preview.MarkdownSplitViewEntity
import fleet.plugins.markdown.frontend.preview.MarkdownSplitViewLocation
import fleet.plugins.markdown.frontend.preview.PreviewBaseUrl
import fleet.plugins.markdown.frontend.preview.markdownSplitViewTypeId
import fleet.plugins.smartMode.common.AdhocProjectConfigurators
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import noria.NoriaContext
import noria.windowManagement.extensions.WindowManager
import java.io.File
import java.net.URLDecoder
import kotlin.reflect.KFunction
import kotlin.system.exitProcess

/**
 * Assigned in main before any action runs. load reads its contributions, and draw uses its scope.
 */
private lateinit var host: Host
/**
 * The absolute address of the file named on the command line. Every action opens the document or
 * the split view by it.
 */
private lateinit var address: FileAddress

/**
 * args[0] names the action and args[1] the Markdown file. Later arguments belong to the action,
 * for example "enter notes.md 12" calls enter(12).
 */
fun main(args: Array<String>) {
  val file = args.getOrNull(1)?.let(::File)
  // The path is checked before the plugin loads, so a wrong or missing path ends with status 1 and
  // nothing loaded.
  if (file == null || !file.isFile) fail("No such Markdown file: ${args.getOrNull(1) ?: "(none given)"}")
  // Must be assigned before runBlocking: the actions read host, which is lateinit.
  host = Host().load(MarkdownPlugin())
  address = FileAddress(file.absolutePath)
  // The actions are suspend functions. runBlocking runs the chosen one to completion on this
  // thread.
  runBlocking {
    when (args[0]) {
      "load" -> load()
      "open" -> open()
      "enter" -> enter(args[2].toLong())
      "preview" -> preview(if (args.getOrNull(2) == "dark") ThemeKind.Dark else ThemeKind.Light)
      "type" -> type(args[2].toLong(), args[3])
      "copy" -> copy()
      "scroll" -> scroll(args[2].toInt(), args.getOrNull(3) == "follow")
      "fences" -> fences()
      else -> fail("Unknown action: ${args[0]} (load, open, enter, preview, type, copy, scroll, fences)")
    }
  }
  // Status 0 is reached only after the action returns. A throwing action never gets here.
  exitProcess(0)
}

/**
 * Returning Nothing lets the compiler treat file as non-null after the check in main.
 */
private fun fail(message: String): Nothing {
  println(message)
  exitProcess(1)
}

// What a registry holds, readably: lambdas and objects by their class, pairs by both sides
private fun describe(value: Any?): String = when (value) {
  is Pair<*, *> -> "${describe(value.first)} -> ${describe(value.second)}"
  is KFunction<*> -> value.name
  is Function0<*> -> describe(value())
  is Worker -> value.name
  is ViewType<*> -> value.id.id
  is SettingsKey<*> -> "${value.key} = ${querySettingsKey(value)} (default ${value.defaultValue})"
  else -> value.toString().takeUnless { "@" in it } ?: value!!.javaClass.simpleName
}

/**
 * Prints every extension with each contribution rendered by describe. It then prints the
 * configurations of the ad hoc project configurators whose media type matches the file's name;
 * each configuration is produced by calling the second element of the pair.
 */
private fun load() {
  for ((extension, values) in host.contributions.extensions) {
    println("${extension.name}:")
    values.forEach { println("  ${describe(it)}") }
  }
  val configurators = host.contributions.all(AdhocProjectConfigurators)
  println("ad hoc configuration for ${address.file.name}: " +
          configurators.filter { it.first == mediaTypeOf(address.file.name)?.mediaType }.map { it.second() })
}

/**
 * Prints what the language support computes for the opened document: highlights with their key
 * names, fold regions, outline entries with icon ids, and braces with their partner offset and
 * whether closing is suggested.
 */
private suspend fun open() {
  val document = openDocument(address)
  val text = document.text.charSequence()
  println("media type ${document.mediaType}, language ${document.language?.name}")
  println("highlighting:")
  highlight(document).forEach { println("  ${it.range.start}-${it.range.end} ${it.key.name} \"${text.slice(it.range)}\"") }
  println("folding:")
  // Only the first line of each fold region is shown, followed by an ellipsis.
  foldRegions(document).forEach { println("  ${it.start}-${it.end} \"${text.slice(it).lines().first()}…\"") }
  println("outline:")
  outline(document).forEach { println("  ${it.text} (${it.icon.id})") }
  println("braces:")
  braces(document).forEach { println("  ${it.range.start} \"${text.slice(it.range)}\" pairs ${it.paired?.start}, closing ${it.suggestClosing}") }
}

/**
 * Offsets are converted to Int for subSequence, and newlines are escaped so each range prints on
 * one line. For example, range 1-4 of "ab\ncd" prints as b\nc.
 */
private fun CharSequence.slice(range: TextRange) = subSequence(range.start.toInt(), range.end.toInt()).toString().replace("\n", "\\n")

private suspend fun enter(offset: Long) {
  val result = pressEnter(openDocument(address), offset)
  println(result.text)
  println("caret at ${result.caret}")
}

/**
 * BrowserId.unique() gives each opened split view a new preview browser id. The !! makes a
 * navigation that returns no view fail at once.
 */
private suspend fun openSplitView(): ViewEntity<MarkdownSplitViewLocation> =
  navigate(markdownSplitViewTypeId, MarkdownSplitViewLocation(address, EditorLocation(address), MarkdownPreviewId(BrowserId.unique())),
           ShowOpts(true, true))!!

/**
 * The split view's preview is attached later, inside a change, so this waits on the query until
 * the preview is present.
 */
private suspend fun ViewEntity<MarkdownSplitViewLocation>.preview(): MarkdownPreviewEntity {
  val splitView = userEntity as MarkdownSplitViewEntity
  return query { splitView.preview }.matchesFlow().first { it.value != null }.value!!
}

/**
 * Renders the view with a context built from the host theme of the given kind and the host's
 * scope, and returns what was drawn. The preview composable pushes updates into the browser from
 * its effect, so type and copy draw before they wait for an update.
 */
private fun ViewEntity<*>.draw(kind: ThemeKind = ThemeKind.Light): List<String> =
  with(NoriaContext(hostTheme(kind), host.scope)) { renderer(RenderOptions()); drawn }

/**
 * Waits until some script past the first after scripts contains "main-content", then returns the
 * first such script. For example, with after = 2 and scripts [a, b, c], c is returned if it
 * contains main-content.
 */
private suspend fun MarkdownPreviewEntity.nextUpdate(after: Int = 0): String =
  browserView.scripts.first { scripts -> scripts.drop(after).any { "main-content" in it } }.drop(after).first { "main-content" in it }

/**
 * Takes the backtick argument of the first decodeURIComponent call in the script and URL-decodes
 * it as UTF-8. A script without that call throws on !!.
 */
private fun html(script: String) = URLDecoder.decode(Regex("decodeURIComponent\\(`(.*?)`\\)").find(script)!!.groupValues[1], Charsets.UTF_8)

/**
 * Draws the panes, prints the first update's HTML and its setProperty theme lines, and loads the
 * index page. It then loads every resource that the page or the update refers to by href or src.
 */
private suspend fun preview(kind: ThemeKind) {
  val view = openSplitView()
  val preview = view.preview()
  println("panes: ${view.draw(kind)}")
  val script = preview.nextUpdate()
  println("html: ${html(script)}")
  println("theme: ${script.lines().filter { "setProperty" in it }.joinToString("\n")}")
  val index = preview.browserView.load()
  println("index page (${index.header.statusCode} ${index.header.mimeType}):\n${index.body.decodeToString()}")
  val named = Regex("(?:href|src)=\"([^\"]+)\"").findAll(index.body.decodeToString() + html(script))
    .map { it.groupValues[1].removePrefix(PreviewBaseUrl) }
  // Skips empty paths, anything still holding a colon after the base URL is removed, and fragment
  // links such as "#sub-title". distinct loads each path once.
  for (path in named.filter { it.isNotEmpty() && ':' !in it && !it.startsWith("#") }.distinct()) {
    val response = preview.browserView.load(path)
    println("$path: ${response.header.statusCode} ${response.header.mimeType} ${response.body.size} bytes")
  }
}

private suspend fun type(offset: Long, text: String) {
  val view = openSplitView()
  val preview = view.preview()
  view.draw()
  preview.nextUpdate()
  // Counting the scripts before the edit lets nextUpdate(before) skip the initial render and
  // return the update the edit caused.
  val before = preview.browserView.scripts.value.size
  val document = openDocument(address)
  // insertAt is given the current length of the document along with the offset and the text.
  editDocument(document, Operation.insertAt(offset, text, document.text.charsCount()))
  println("outline: ${outline(document).map { it.text }}")
  println("preview update: ${html(preview.nextUpdate(before))}")
}

private suspend fun copy() {
  val view = openSplitView()
  val preview = view.preview()
  view.draw()
  // Each onclick="name('arg')" in the rendered HTML is run as a browser query with its argument,
  // and the clipboard is printed after each one.
  for ((function, argument) in Regex("onclick=\"(\\w+)\\('([^']*)'\\)\"").findAll(html(preview.nextUpdate())).map { it.destructured }) {
    println("$function: ${preview.browserView.runQuery(function, argument)}")
    println("clipboard:\n${WindowManager.clipboard}")
  }
}

private suspend fun scroll(offset: Int, follow: Boolean) {
  val view = openSplitView()
  val preview = view.preview()
  // Scripts pushed before this point are left out of the printout.
  val before = preview.browserView.scripts.value.size
  // Following the editor selection is switched on only when asked.
  if (follow) setSettingsValue(MarkdownSettingsKeys.PreviewScrollOnEditorSelection, true)
  change {
    new<EditorVisibleTextRange> {
      editor = (view.userEntity as MarkdownSplitViewEntity).editorLayout!!.editor
      visibleRange = TextRange(offset.toLong(), offset.toLong())
      // An empty visible range is placed at the offset. The selection moves there only when
      // following; otherwise it stays at 0.
      selectionRange = if (follow) TextRange(offset.toLong(), offset.toLong()) else TextRange(0, 0)
    }
  }
  // A fixed wait, not a flow condition: whatever scripts arrive within 300 ms are printed,
  // possibly none.
  delay(300)
  preview.browserView.scripts.value.drop(before).forEach { println(it) }
}

private suspend fun fences() {
  val document = openDocument(address)
  // The highlighting worker keeps a markup entity only while this setting is on, so it is set
  // before waiting.
  setSettingsValue(MarkdownSettingsKeys.CodeFenceEditorHighlighting, true)
  // Waits until the document's markup entity exists and has intervals, then prints each interval
  // with its attribute names and the text it covers.
  val intervals = query { lookup(MarkdownCodeFenceMarkupEntity::document, document).firstOrNull()?.intervals?.intervals }
    .matchesFlow().first { it.value != null }.value!!
  val text = document.text.charSequence()
  intervals.forEach { println("${it.from}-${it.to} ${it.data.attributes.map { key -> key.name }} \"${text.slice(TextRange(it.from, it.to))}\"") }
}
