package fleet.plugins.markdown.frontend.preview

import fleet.api.FileAddress
import fleet.api.Os
import fleet.api.ProtocolPath
import fleet.plugins.jcef.frontend.JcefRequestHandler
import fleet.plugins.jcef.frontend.ReadResult
import fleet.plugins.jcef.frontend.SuspendableResourceHandler
import fleet.plugins.markdown.frontend.MarkdownPlugin
import fleet.util.logging.KLogger
import fleet.util.logging.KLoggers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.produce
import java.net.URI
import java.net.URISyntaxException

/**
 * The preview page is served at this URL; relative URLs of the document resolve against it.
 */
internal const val PreviewBaseUrl = "http://markdown-preview/"

// The page's own resources, in one folder, so that default.css finds the copy icons beside it
private const val StylesPath = "__preview__/default.css"
private const val ScrollbarStylesPath = "__preview__/overlayscrollbars.css"
private const val ScrollbarCodePath = "__preview__/overlayscrollbars.browser.es6.js"
private const val ScrollCodePath = "__preview__/Scroll.js"
private const val LinkHandlerCodePath = "__preview__/HeaderLinkHandler.js"
private const val CopyIconLightPath = "__preview__/copy-light.png"
private const val CopyIconDarkPath = "__preview__/copy-dark.png"

/**
 * Answers the preview browser's requests under [PreviewBaseUrl]: the base URL itself is the index
 * page, the page's own resources are static, and any other path is a local file beside the
 * document at [address].
 */
internal class PreviewBrowserRequestHandler(val coroutineScope: CoroutineScope, private val address: FileAddress) : JcefRequestHandler {
  /**
   * Keys in staticResources and in the page's relative links are read against this URL.
   */
  override val baseUrl: String get() = PreviewBaseUrl

  /**
   * Keys are paths relative to the base URL with no leading slash, as resourceHandler computes
   * them. The empty key is the base URL itself, which is the index page.
   */
  private val staticResources: Map<String, StaticResource> = mapOf(
    "" to StaticResource("text/html") { coroutineScope.produce { sendIndexPage(baseUrl) } },
    StylesPath to resource("text/css") { obtainDefaultPreviewStyles().toByteArray() },
    ScrollbarStylesPath to resource("text/css") { OverlayScrollbarStyles.toByteArray() },
    ScrollbarCodePath to resource("text/javascript") { OverlayScrollbarCode.toByteArray() },
    ScrollCodePath to resource("text/javascript") { ScrollManagerCodeLoader().toByteArray() },
    LinkHandlerCodePath to resource("text/javascript") { LinkHandlerCodeLoader().toByteArray() },
    CopyIconLightPath to resource("image/png") { loadResourceBytes("copy-light.png") },
    CopyIconDarkPath to resource("image/png") { loadResourceBytes("copy-dark.png") },
  )

  /**
   * The bytes go out as a single data chunk on a channel produced in coroutineScope.
   */
  private fun resource(mimeType: String, bytes: suspend () -> ByteArray) =
    StaticResource(mimeType) { coroutineScope.produce { send(ReadResult.DataChunk(bytes())) } }

  /**
   * Null for URLs of other sites, which the browser loads itself.
   */
  override fun resourceHandler(url: String): SuspendableResourceHandler? {
    // Requests outside the base URL get null, so the browser loads them itself.
    if (!url.startsWith(baseUrl)) return null
    val path = try {
      URI(url).path.removePrefix("/")
    }
    catch (e: URISyntaxException) {
      // A malformed URL is logged and gets null, the same as a URL of another site.
      logger.warn { "Malformed preview URL $url: ${e.message}" }
      return null
    }
    // Any path that is not a page resource is read beside the document, so "pic.png" in doc.md
    // names the file pic.png in the same folder.
    return staticResources[path]?.let { StaticResourceHandler(it) }
           ?: LocalResourceHandler(this, ProtocolPath.of(address.file.resolveSibling(path).path, Os.local()))
  }
}

/**
 * This reads from the MarkdownPlugin module, and !! throws when the resource is not there.
 */
private fun loadResourceBytes(path: String): ByteArray =
  MarkdownPlugin::class.java.module.getResourceAsStream(path)!!.use { it.readBytes() }

/**
 * The preview page: its styles and scripts, and the empty main element that each preview update
 * fills.
 */
internal fun buildIndexContent(indexBaseUrl: String): String =
  """
  |<!DOCTYPE html>
  |<html>
  |<head>
  |  <meta charset="UTF-8">
  |  <base href="$indexBaseUrl">
  |  <link rel="stylesheet" href="$ScrollbarStylesPath">
  |  <link rel="stylesheet" href="$StylesPath">
  |  <link rel="preload" href="$CopyIconLightPath" as="image">
  |  <link rel="preload" href="$CopyIconDarkPath" as="image">
  |  <script src="$ScrollbarCodePath"></script>
  |  <script src="$ScrollCodePath"></script>
  |  <script src="$LinkHandlerCodePath"></script>
  |</head>
  |<body>
  |  <main id="main-content"></main>
  |  <script>OverlayScrollbarsGlobal.OverlayScrollbars(document.body, {});</script>
  |</body>
  |</html>
  """.trimMargin()

internal val logger: KLogger = KLoggers.logger(PreviewBrowserRequestHandler::class)

/**
 * Everything after the first dot, so "a.tar.gz" gives "tar.gz"; null when the name has no dot.
 */
internal fun ProtocolPath.extension(): String? {
  val source = name
  // A leading dot also counts, so ".profile" gives "profile".
  return source.indexOf('.').takeIf { it != -1 }?.let { source.substring(it + 1) }
}
