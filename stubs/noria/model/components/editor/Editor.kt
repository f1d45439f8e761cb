// Stand-in for the host editor's API: text attributes, markup and brace matching of editors.
package noria.model.components.editor

import andel.text.TextRange

data class TextAttributesKey(val name: String)

/** What a markup interval paints over its range. */
interface MarkupData {
  val attributes: List<TextAttributesKey>
}

/** Markup that paints text with [attributes]. */
data class TextAttributesMarkup(override val attributes: List<TextAttributesKey>) : MarkupData

/** Whether typing an opening symbol inserts its closing symbol too. */
sealed interface SuggestClosing {
  data class Visible(val symbol: String, val pairedSymbol: String) : SuggestClosing
  data object None : SuggestClosing
}

/** A brace, the brace it pairs with if any, and what typing it suggests. */
data class Brace(val range: TextRange, val paired: TextRange?, val suggestClosing: SuggestClosing)

interface BraceMatcher<T> {
  fun braces(context: T): List<Brace>
}
