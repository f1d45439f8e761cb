/*
 * Wraps a Markdown node tree as a fleet AST over IElementType. Edits never patch the tree: adjust
 * hands the new text to FleetMarkdownParser and returns its result, and root exposes the stored
 * node through MarkdownSyntaxNode.
 */
package fleet.plugins.markdown.frontend.language

import andel.operation.Operation
import andel.text.Text
import fleet.ast.AST
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.util.CancellationToken
import org.intellij.markdown.IElementType

class MarkdownAst(private val root: MarkdownAstNode) : AST<IElementType> {
  /**
   * oldText and edit are not read; only newText decides the result.
   */
  override fun adjust(
    oldText: Text,
    newText: Text,
    edit: Operation,
  ): AST<IElementType> =
    // Reparses the whole new text instead of adjusting the existing tree
    FleetMarkdownParser.parse(newText, oldTree = null, CancellationToken.NonCancellable)

  /**
   * A fresh wrapper is built on every call.
   */
  override fun root(): SyntaxNode = MarkdownSyntaxNode(root)
}
