// Stand-in for the host editor's API: immutable document text with line lookup.
package andel.text

data class TextRange(val start: Long, val end: Long)

fun TextRange.isNotEmpty(): Boolean = end > start

class Text(private val string: String) {
  fun charSequence(): CharSequence = string

  fun charSequence(from: Long, to: Long): CharSequence = string.substring(from.toInt(), to.toInt())

  fun charsCount(): Long = string.length.toLong()

  /** The line holding [offset], with its line separator. */
  fun lineAtCharOffset(offset: Long): Line {
    val start = string.lastIndexOf('\n', offset.toInt() - 1) + 1
    val end = string.indexOf('\n', offset.toInt()).let { if (it < 0) string.length else it + 1 }
    return Line(this, TextRange(start.toLong(), end.toLong()))
  }

  override fun equals(other: Any?) = other is Text && other.string == string
  override fun hashCode() = string.hashCode()
  override fun toString() = string

  class Line(private val text: Text, val range: TextRange) {
    fun prev(): Line? = if (range.start == 0L) null else text.lineAtCharOffset(range.start - 1)

    fun withoutSeparator(): Line {
      val end = if (range.end > range.start && text.string[range.end.toInt() - 1] == '\n') range.end - 1 else range.end
      return Line(text, TextRange(range.start, end))
    }
  }
}
