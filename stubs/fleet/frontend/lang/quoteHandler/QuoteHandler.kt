// Stand-in for the host editor's API: quote handling of literals.
package fleet.frontend.lang.quoteHandler

/** Nodes of [literalType] are literals quoted by their [openingType] and [closingType] tokens. */
data class LiteralWithQuoteTokensAstQuoteHandler(val literalType: Any, val openingType: Any, val closingType: Any)
