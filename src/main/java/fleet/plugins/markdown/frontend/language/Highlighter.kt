/*
 * Chooses editor text attributes for a Markdown syntax node. A fixed table maps token and element
 * types to scheme keys: markup markers as keywords, code as code blocks, link targets as links,
 * HTML as strings, and checkboxes as constants. The highlighter looks up the node's type in that
 * table, with one override for plain text directly under a strikethrough. Types that are not in
 * the table get null.
 */
package fleet.plugins.markdown.frontend.language

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import noria.model.EditorSchemeGenerator
import noria.model.components.editor.TextAttributesKey
import org.intellij.markdown.IElementType
import org.intellij.markdown.MarkdownElementTypes
import org.intellij.markdown.MarkdownTokenTypes
import org.intellij.markdown.flavours.gfm.GFMElementTypes
import org.intellij.markdown.flavours.gfm.GFMTokenTypes

/**
 * Scheme keys are generated under the name of the Markdown language id.
 */
public val MarkdownEditorScheme: EditorSchemeGenerator = EditorSchemeGenerator(markdownLanguageId.name)

/**
 * Marker tokens such as header hashes, setext underlines, backticks, emphasis marks, tildes and
 * list markers all get the keyword color.
 */
private val Keywords: Set<IElementType> = setOf(
    MarkdownTokenTypes.ATX_HEADER,
    MarkdownTokenTypes.SETEXT_1,
    MarkdownTokenTypes.SETEXT_2,
    MarkdownTokenTypes.BACKTICK,
    MarkdownTokenTypes.EMPH,
    GFMTokenTypes.TILDE,
    MarkdownTokenTypes.EXCLAMATION_MARK,
    MarkdownTokenTypes.LIST_BULLET,
    MarkdownTokenTypes.LIST_NUMBER,
)

/**
 * Within buildMap, a later put for the same type replaces an earlier one.
 */
private val MarkdownColors: Map<IElementType, TextAttributesKey> = buildMap {
    for (type in Keywords) {
        put(type, MarkdownEditorScheme.keyword)
    }

    put(MarkdownTokenTypes.TEXT, MarkdownEditorScheme.text)
    // pre
    put(MarkdownTokenTypes.CODE_FENCE_START, MarkdownEditorScheme.keyword)
    put(MarkdownTokenTypes.CODE_FENCE_END, MarkdownEditorScheme.keyword)
    // Fenced code content and indented code lines share the code block color.
    put(MarkdownTokenTypes.CODE_FENCE_CONTENT, MarkdownEditorScheme.markupCodeBlock)
    put(MarkdownTokenTypes.CODE_LINE, MarkdownEditorScheme.markupCodeBlock)
    // The language tag after an opening fence is colored like a doc comment.
    put(MarkdownTokenTypes.FENCE_LANG, MarkdownEditorScheme.commentDoc)
    // inline pre
    put(MarkdownElementTypes.CODE_SPAN, MarkdownEditorScheme.markupCodeBlock)
    // text format
    put(MarkdownElementTypes.STRONG, MarkdownEditorScheme.markupBold)
    put(MarkdownElementTypes.EMPH, MarkdownEditorScheme.markupItalic)
    put(MarkdownTokenTypes.HORIZONTAL_RULE, MarkdownEditorScheme.keyword)
    put(GFMTokenTypes.TABLE_SEPARATOR, MarkdownEditorScheme.keyword)
    // quote
    put(MarkdownTokenTypes.BLOCK_QUOTE, MarkdownEditorScheme.keyword)
    // link
    put(MarkdownTokenTypes.LINK_TITLE, MarkdownEditorScheme.string)
    put(MarkdownElementTypes.LINK_LABEL, MarkdownEditorScheme.keyword)
    put(MarkdownTokenTypes.AUTOLINK, MarkdownEditorScheme.link)
    put(MarkdownTokenTypes.EMAIL_AUTOLINK, MarkdownEditorScheme.link)
    put(GFMTokenTypes.GFM_AUTOLINK, MarkdownEditorScheme.link)
    put(MarkdownElementTypes.LINK_DESTINATION, MarkdownEditorScheme.link)

    // html
    put(MarkdownElementTypes.HTML_BLOCK, MarkdownEditorScheme.string)
    put(MarkdownTokenTypes.HTML_TAG, MarkdownEditorScheme.string)

    // cb
    put(GFMTokenTypes.CHECK_BOX, MarkdownEditorScheme.constant)
}

public fun markdownNodeHighlighter(node: SyntaxNode): TextAttributesKey? {
    // Only markdown element types are highlighted
    val type = node.type as? IElementType ?: return null

    // Only the direct parent is checked. Text inside emphasis that is itself inside a
    // strikethrough has the emphasis node as its parent, so it falls through to the plain text
    // color.
    if (type == MarkdownTokenTypes.TEXT) {
        val parent = node.parent()
        // Text inside a strikethrough is shown as unused
        if (parent?.type == GFMElementTypes.STRIKETHROUGH) return MarkdownEditorScheme.unused
    }

    // Element types such as STRONG or CODE_SPAN are colored here as whole nodes. Unlisted types,
    // such as paragraphs, return null.
    return MarkdownColors[type]
}
