/*
 * Declares the language identifier and media type that identify Markdown documents.
 */
package fleet.plugins.markdown.frontend.language

import fleet.api.workspace.document.LanguageId
import fleet.api.workspace.document.MediaType

val markdownLanguageId = LanguageId("Markdown")

val markdownMediaType = MediaType("text", "x-markdown")
