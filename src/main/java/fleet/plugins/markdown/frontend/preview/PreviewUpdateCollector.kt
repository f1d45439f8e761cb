/*
 * For each update, runs JavaScript in the preview's browser that replaces the inner HTML of
 * main#main-content. The script then returns the result of evaluating the theme variables update
 * code.
 */
package fleet.plugins.markdown.frontend.preview

import kotlinx.coroutines.flow.FlowCollector

internal class PreviewUpdateCollector(
  private val themeVariablesUpdateCode: String,
  private val preview: MarkdownPreviewEntity,
) : FlowCollector<PreviewUpdate> {
  override suspend fun emit(update: PreviewUpdate) {
    // Encoded so that decodeURIComponent in the script restores it, and so raw content cannot
    // break the backtick literal.
    val encodedContentToUpdate = PreviewContentEncoding.encodeUrl(update.content)
    val codeToExecute =
      """
      |(function() {
      |  const root = document.querySelector("main#main-content");
      |  root.innerHTML = decodeURIComponent(`$encodedContentToUpdate`);
      |  return (function() {
      |    return $themeVariablesUpdateCode;
      |  })();
      |})();
      """.trimMargin()

    preview.browserView.browser.browser.executeJavaScript(codeToExecute, null, 0)
  }
}
