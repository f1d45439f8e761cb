// Stand-in for the host editor's API: the embedded browser. It keeps the scripts it ran, asks its
// request handler for the URLs it loads and answers its JavaScript queries; it renders nothing.
package fleet.plugins.jcef.frontend

import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.Stored
import com.jetbrains.rhizomedb.impl.BaseEntity
import fleet.kernel.change
import fleet.plugins.jcef.frontend.javascript.JcefQueryResult
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import noria.NoriaContext
import java.util.UUID

data class BrowserId(val id: String) {
  companion object {
    fun unique(): BrowserId = BrowserId(UUID.randomUUID().toString())
  }
}

sealed class ReadResult<out E> {
  class DataChunk(val data: ByteArray) : ReadResult<Nothing>()
}

data class ResponseHeader(val statusCode: Int, val statusText: String, val mimeType: String) {
  companion object {
    val ok = ResponseHeader(200, "OK", "text/plain")
    val notFound = ResponseHeader(404, "Not Found", "text/plain")
    val internalError = ResponseHeader(500, "Internal Server Error", "text/plain")
  }
}

/** Answers one request: its header first, then its body. */
interface SuspendableResourceHandler {
  suspend fun prepareResponseHeader(): ResponseHeader
  suspend fun obtainResponseData(): ReceiveChannel<ReadResult<*>>
}

/** Answers the requests of a browser, which opens [baseUrl]; null for a URL it does not serve. */
interface JcefRequestHandler {
  val baseUrl: String
  fun resourceHandler(url: String): SuspendableResourceHandler?
}

object WebMimeTypes {
  private val types = mapOf(
    "html" to "text/html", "css" to "text/css", "js" to "text/javascript", "json" to "application/json",
    "png" to "image/png", "jpg" to "image/jpeg", "jpeg" to "image/jpeg", "gif" to "image/gif", "svg" to "image/svg+xml",
  )

  /** The MIME type of a file extension, "application/octet-stream" when unknown. */
  fun detect(extension: String): String = types[extension.substringAfterLast('.').lowercase()] ?: "application/octet-stream"
}

/** The browser engine's side: runs scripts, which the stand-in keeps in [scripts]. */
class CefBrowser {
  private val executed = MutableStateFlow(emptyList<String>())
  val scripts: StateFlow<List<String>> = executed

  /**
   * This stub only appends the code to scripts and ignores url and line, while JCEF's CefBrowser
   * runs the code in the page's main frame and uses url and line only to report script errors.
   */
  fun executeJavaScript(code: String, url: String?, line: Int) = executed.update { it + code }
}

class JcefBrowser(val requestHandler: JcefRequestHandler, val queries: Map<String, suspend (String?) -> JcefQueryResult>) {
  val browser = CefBrowser()
}

interface JcefBrowserEntity : LegacyEntity {
  var browser: JcefBrowser

  companion object : EntityType<JcefBrowserEntity>(JcefBrowserEntity::class, ::JcefBrowserEntityImpl)
}

private class JcefBrowserEntityImpl(eid: Int) : BaseEntity(eid, JcefBrowserEntity::class, true), JcefBrowserEntity {
  override var browser: JcefBrowser by Stored
}

suspend fun createJcefBrowser(
  id: BrowserId,
  requestHandler: JcefRequestHandler,
  queries: Map<String, suspend (String?) -> JcefQueryResult>,
): JcefBrowserEntity = change { new<JcefBrowserEntity> { browser = JcefBrowser(requestHandler, queries) } }

fun NoriaContext.jcefBrowser(browser: JcefBrowserEntity) = draw("browser")

// The host's part: what the browser does for its user.

/** The scripts the browser ran, oldest first. */
val JcefBrowserEntity.scripts: StateFlow<List<String>> get() = browser.browser.scripts

class BrowserResponse(val header: ResponseHeader, val body: ByteArray)

/** Loads [path] under the browser's base URL, as the page does for itself and its resources. */
suspend fun JcefBrowserEntity.load(path: String = ""): BrowserResponse {
  val handler = browser.requestHandler.resourceHandler(browser.requestHandler.baseUrl + path)
    ?: return BrowserResponse(ResponseHeader.notFound, ByteArray(0))
  val header = handler.prepareResponseHeader()
  var body = ByteArray(0)
  for (chunk in handler.obtainResponseData()) {
    if (chunk is ReadResult.DataChunk) body += chunk.data
  }
  return BrowserResponse(header, body)
}

/** Runs the page's JavaScript query [name] with [argument], as a click on a button calling it does. */
suspend fun JcefBrowserEntity.runQuery(name: String, argument: String?): JcefQueryResult =
  browser.queries[name]?.invoke(argument) ?: JcefQueryResult.Failure("No query $name")
