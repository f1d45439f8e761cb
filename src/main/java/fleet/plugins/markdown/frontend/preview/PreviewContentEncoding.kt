/*
 * Turns preview text into percent-encoded URLs (UTF-8) or into Base64 of its bytes in a chosen
 * charset, and back.
 */
package fleet.plugins.markdown.frontend.preview

import java.net.URLEncoder
import java.nio.charset.Charset
import java.util.Base64

object PreviewContentEncoding {

  fun encodeUrl(url: String): String {
    // URLEncoder writes spaces as '+', use '%20' instead
    return URLEncoder.encode(url, Charsets.UTF_8).replace("+", "%20")
  }

  fun encodeContent(content: String, charset: Charset): String {
    // For example, "hi" in UTF-8 becomes "aGk=". decodeContent reverses this with the same
    // charset.
    return String(Base64.getEncoder().encode(content.toByteArray(charset)), charset)
  }

  fun decodeContent(content: String, charset: Charset): String {
    return String(Base64.getDecoder().decode(content), charset)
  }
}
