/*
 * Declares a distinct entity type that adds nothing to DocumentMarkupEntity.
 */
package fleet.plugins.markdown.frontend.language

import fleet.frontend.document.DocumentMarkupEntity

internal interface MarkdownCodeFenceMarkupEntity : DocumentMarkupEntity
