/*
 * After Enter, continues or ends the Markdown list the caret just left. postProcessEnter reads the
 * line above the caret and finds its list item through findListItem. If the item holds only a
 * marker, it deletes the item. Otherwise it inserts the item's indentation and the next marker at
 * the caret. findListItem skips trailing whitespace before it looks up a leaf in the current
 * syntax tree.
 */
package fleet.plugins.markdown.frontend.language

import andel.editor.CaretPosition
import andel.editor.TransientEditor
import andel.editor.moveCarets
import andel.operation.Operation
import fleet.ast.getActualAstAtOffset
import fleet.ast.textRange
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.ancestors
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.descendants
import fleet.com.jetbrains.lang.syntax.leafByOffset
import fleet.frontend.lang.enterHandler.EnterHandler
import org.intellij.markdown.MarkdownElementTypes
import org.intellij.markdown.MarkdownTokenTypes

class MarkdownListEnterHandler: EnterHandler {

  /**
   * Does nothing here, because postProcessEnter reads the line above the caret and expects the
   * break to be in place already.
   */
  override suspend fun preprocessEnter(editor: TransientEditor) = Unit

  override suspend fun postProcessEnter(editor: TransientEditor) {
    // The item being continued sits on the line before the caret's line, and when there is no such
    // line nothing happens.
    val line = editor.document.text.lineAtCharOffset(editor.currentCaret.offset).prev() ?: return

    val item = findListItem(editor, line.withoutSeparator().range.end) ?: return

    val range = item.textRange
    val itemLine = editor.document.text.lineAtCharOffset(range.start).withoutSeparator()
    val lineStartOffset = itemLine.range.start
    // This is the text from the line start to the item start, for example two spaces for a nested
    // item, and it is reused as the new item's indentation.
    val indent = editor.document.text.charSequence(lineStartOffset, range.start)

    // Enter on an item holding nothing but its marker ends the list instead of adding one more
    // item.
    if (isEmptyListItem(item)) {
      // remove the empty list item with its line break and put the caret where the item began
      editor.document.edit(
        Operation.replaceAt(
          offset = range.start,
          oldText = "${item.text}\n",
          newText = "",
          textLen = editor.document.text.charsCount()
        )
      )
      val updatedCaret = editor.currentCaret.move(CaretPosition(range.start))
      editor.moveCarets(listOf(updatedCaret))
    } else {
      // For "3. " this gives "4. ", and a bullet is copied unchanged.
      val marker = obtainNextListMarkerText(item)
      val text = "$indent$marker"
      editor.document.edit( Operation.insertAt(editor.currentCaret.offset, text, editor.document.text.charsCount()))
      val updatedCaret = editor.currentCaret.move(CaretPosition(editor.currentCaret.offset + text.length))
      editor.moveCarets(listOf(updatedCaret))
    }
  }

  private fun isEmptyListItem(item: SyntaxNode): Boolean {
    return item.children()
      .filterNot { isListMarker(it) }
      .joinToString("") { it.text }
      .isEmpty()
  }

  private fun obtainNextListMarkerText(item: SyntaxNode): CharSequence {
    val marker = findListMarker(item) ?: return ""
    return if (marker.type == MarkdownTokenTypes.LIST_NUMBER) {
      obtainNextNumberedListMarkerText(marker)
    } else {
      marker.text
    }
  }

  /**
   * Splits off the leading digits and adds one, so "9. " gives "10. ". When the digits don't parse
   * as an Int (there are none, or too many), only the tail is returned.
   */
  private fun obtainNextNumberedListMarkerText(marker: SyntaxNode): CharSequence {
    val text = marker.text
    val number = text.takeWhile { it.isDigit() }
    val tail = text.removePrefix(number)
    val numericValue = number.toString().toIntOrNull()
    return if (numericValue != null) {
      "${numericValue + 1}${tail}"
    } else {
      tail
    }
  }

  private fun findListMarker(item: SyntaxNode): SyntaxNode? {
    return item.descendants().filter { isListMarker(it) }.firstOrNull()
  }

  private fun isListMarker(node: SyntaxNode) = node.type == MarkdownTokenTypes.LIST_BULLET || node.type == MarkdownTokenTypes.LIST_NUMBER
}

/**
 * Returns the nearest LIST_ITEM ancestor of the leaf at the line's last character that is not
 * whitespace. Returns null when there is no tree, root or leaf.
 */
internal fun findListItem(editor: TransientEditor, offset: Long): SyntaxNode? {
  val line = editor.document.text.lineAtCharOffset(offset).withoutSeparator()
  val lineRange = line.range
  val possibleOffset = shiftBackward(
    text = editor.document.text.charSequence(),
    minOffset = lineRange.start.toInt(),
    maxOffset = lineRange.end.toInt(),
    chars = " \n\t"
  ).toLong()
  val ast = editor.getActualAstAtOffset(possibleOffset) ?: return null
  val node = ast.root() ?: return null
  val element = node.findLeaf(possibleOffset) ?: return null
  return element.ancestors().filter { it.type == MarkdownElementTypes.LIST_ITEM }.firstOrNull()
}

// Walks back from maxOffset over any of the given chars, not going below minOffset.
private fun shiftBackward(text: CharSequence, minOffset: Int, maxOffset: Int, chars: String): Int {
  // An end at or past the text length is returned as it is, so text[offset] is never read out of
  // range.
  if (maxOffset >= text.length) return maxOffset
  var offset = maxOffset
  while (offset >= minOffset && chars.contains(text[offset])) {
    offset--
  }
  return offset
}

/**
 * Falls back to the leaf just before offset, which helps when offset sits at the end of a node or
 * of the text.
 */
private fun SyntaxNode.findLeaf(offset: Long): SyntaxNode? {
  val leaf = leafByOffset(offset)
  if (leaf != null) return leaf
  return if (offset > 0) leafByOffset(offset - 1) else null
}
