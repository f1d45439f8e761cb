// Stand-in for the host editor's API: syntax trees of documents and the ids of node aspects.
package fleet.ast

import andel.editor.TransientEditor
import andel.operation.Operation
import andel.text.Text
import andel.text.TextRange
import fleet.com.jetbrains.lang.syntax.SyntaxNode

interface AST<T> {
  /** The tree of [newText], made from [edit] of [oldText]. */
  fun adjust(oldText: Text, newText: Text, edit: Operation): AST<T>

  fun root(): SyntaxNode?
}

/** Names one kind of aspect that the nodes of a type may have. */
data class NodeAspectId<T>(val name: String)

/** Marks the nodes of a type as whitespace. */
interface WhitespaceNodeAspect {
  companion object {
    val Id = NodeAspectId<WhitespaceNodeAspect>("whitespace")
  }
}

val SyntaxNode.textRange: TextRange get() = TextRange(startOffset, endOffset)

@JvmName("textRangeOf")
fun SyntaxNode.getTextRange(): TextRange = textRange

/** The tree of the editor's text as it is now (a document holds one language). */
@Suppress("UNUSED_PARAMETER")
fun TransientEditor.getActualAstAtOffset(offset: Long): AST<*>? = document.ast
