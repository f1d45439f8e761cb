// Stand-in for the host editor's API: the node view of syntax trees.
package fleet.com.jetbrains.lang.syntax

interface SyntaxNode {
  val type: Any
  val text: CharSequence
  val startOffset: Long
  val endOffset: Long
  val errorMessage: String?
  val language: Any

  fun parent(): SyntaxNode?
  fun firstChild(): SyntaxNode?
  fun lastChild(): SyntaxNode?
  fun nextSibling(): SyntaxNode?
  fun prevSibling(): SyntaxNode?
  fun childByOffset(offset: Long): SyntaxNode?
}

fun SyntaxNode.children(): Sequence<SyntaxNode> = generateSequence(firstChild()) { it.nextSibling() }

/** Parent, grandparent and so on, without the node itself. */
fun SyntaxNode.ancestors(): Sequence<SyntaxNode> = generateSequence(parent()) { it.parent() }

/** All nodes below, in document order, without the node itself. */
fun SyntaxNode.descendants(): Sequence<SyntaxNode> = children().flatMap { sequenceOf(it) + it.descendants() }

/** The leaf holding the character at [offset], or null outside the node or in a gap. */
fun SyntaxNode.leafByOffset(offset: Long): SyntaxNode? {
  if (offset < startOffset || offset >= endOffset) return null
  var node = this
  while (node.firstChild() != null) node = node.childByOffset(offset) ?: return null
  return node
}
