// Stand-in for the host editor's API: an edit of a text.
package andel.operation

import andel.text.Text

/** Replaces [oldText] at [offset] with [newText]. */
data class Operation(val offset: Long, val oldText: String, val newText: String) {
  fun apply(text: Text): Text {
    val string = text.charSequence().toString()
    require(string.startsWith(oldText, offset.toInt())) { "No \"$oldText\" at $offset" }
    return Text(string.replaceRange(offset.toInt(), offset.toInt() + oldText.length, newText))
  }

  @Suppress("UNUSED_PARAMETER")
  companion object {
    fun replaceAt(offset: Long, oldText: String, newText: String, textLen: Long) = Operation(offset, oldText, newText)

    fun insertAt(offset: Long, text: String, textLen: Long) = Operation(offset, "", text)
  }
}
