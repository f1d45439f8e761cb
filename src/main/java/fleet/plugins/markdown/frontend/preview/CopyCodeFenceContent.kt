/*
 * Decodes the content as UTF-8 and passes it to onCopy. A null content or any thrown error is
 * turned into a Failure carrying the error message.
 */
package fleet.plugins.markdown.frontend.preview

import fleet.plugins.jcef.frontend.javascript.JcefQueryResult

internal suspend fun copyCodeFenceContent(content: String?, onCopy: suspend (String) -> Unit): JcefQueryResult {
  return try {
    checkNotNull(content) { "Content to copy should not be null" }
    onCopy(PreviewContentEncoding.decodeContent(content, Charsets.UTF_8))
    JcefQueryResult.Success(null)
  }
  catch (t: Throwable) {
    JcefQueryResult.Failure(t.message)
  }
}
