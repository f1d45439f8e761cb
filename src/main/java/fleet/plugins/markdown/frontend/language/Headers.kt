/*
 * Maps each Markdown header element type to its level, 1 to 6 for ATX and 1 or 2 for setext, and
 * lists the token types that carry a header's text. Both helper functions read the merged map, so
 * a type missing from it is not a header and has no level.
 */
package fleet.plugins.markdown.frontend.language

import org.intellij.markdown.IElementType
import org.intellij.markdown.MarkdownElementTypes
import org.intellij.markdown.MarkdownTokenTypes

public val AtxHeaderTypes: Map<IElementType, Int> = mapOf(
    MarkdownElementTypes.ATX_1 to 1,
    MarkdownElementTypes.ATX_2 to 2,
    MarkdownElementTypes.ATX_3 to 3,
    MarkdownElementTypes.ATX_4 to 4,
    MarkdownElementTypes.ATX_5 to 5,
    MarkdownElementTypes.ATX_6 to 6,
)
public val SetextHeaderTypes: Map<IElementType, Int> = mapOf(
    MarkdownElementTypes.SETEXT_1 to 1,
    MarkdownElementTypes.SETEXT_2 to 2,
)
/**
 * The two maps have no keys in common, so the merge keeps all eight entries.
 */
public val HeaderTypes: Map<IElementType, Int> = AtxHeaderTypes + SetextHeaderTypes

public val HeaderContentHolderTypes: Set<IElementType> = setOf(
    MarkdownTokenTypes.ATX_CONTENT,
    MarkdownTokenTypes.SETEXT_CONTENT,
)

public fun IElementType.isHeaderType(): Boolean = this in HeaderTypes
public fun IElementType.headerLevel(): Int? = HeaderTypes[this]
