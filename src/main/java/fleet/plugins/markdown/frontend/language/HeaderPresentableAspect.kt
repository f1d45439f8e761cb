/*
 * Turns a Markdown header node into a one-line label of '#' marks followed by its trimmed text,
 * shown with a fixed icon. The level comes from the shared header level map, and the text comes
 * from the first child whose type holds header content.
 */
package fleet.plugins.markdown.frontend.language

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.frontend.icons.IconKeys
import fleet.frontend.lang.PresentableNodeAspect
import noria.model.ThemeKey

internal object HeaderPresentableAspect : PresentableNodeAspect {
    override fun id(node: SyntaxNode): SyntaxNode = node

    override fun presentation(node: SyntaxNode): String? {
        val element = (node as? MarkdownSyntaxNode) ?: return null
        val type = element.type
        // Any other Markdown node type fails here, because only header types are registered for
        // this aspect.
        check(type.isHeaderType()) { "Should be created only for header elements (was $element)" }

        val level = checkNotNull(type.headerLevel())
        // A header with no content child yields null instead of a bare run of '#' marks.
        val content = node.children().firstOrNull { it.type in HeaderContentHolderTypes } ?: return null

        // Example: a level 3 header with content "  Setup " gives "### Setup".
        return "${"#".repeat(level)} ${content.text.trim()}"
    }

    override fun icon(node: SyntaxNode): ThemeKey<String> = IconKeys.Nodes.annotation
}
