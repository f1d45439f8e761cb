/*
 * Pairs a text range with the list of attribute keys used to highlight it.
 */
package fleet.plugins.markdown.frontend.language

import andel.text.TextRange
import noria.model.components.editor.TextAttributesKey

data class HighlightingRange(val range: TextRange, val attributes: List<TextAttributesKey>)
