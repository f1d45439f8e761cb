// Stand-in for the host editor's API: layout modifiers and alignments.
package androidx.compose.ui

interface Modifier {
  companion object : Modifier
}

object Alignment {
  class Horizontal
  class Vertical

  val CenterHorizontally = Horizontal()
  val CenterVertically = Vertical()
}
