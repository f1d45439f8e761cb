package fleet.plugins.markdown.frontend.preview

import fleet.plugins.jcef.frontend.javascript.JcefQueryResult

/**
 * Answers the copy button of a code fence: its encoded content goes to the clipboard.
 */
internal suspend fun copyCodeFenceQuery(content: String?): JcefQueryResult =
  copyCodeFenceContent(content, ::copyContentToClipboard)
