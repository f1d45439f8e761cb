// Stand-in for the host editor's API: layout modifiers and alignments.
package androidx.compose.ui

interface Modifier {
  companion object : Modifier
}

object Alignment {
  class Horizontal(val name: String)
  class Vertical(val name: String)

  val CenterHorizontally = Horizontal("center")
  val CenterVertically = Vertical("center")
}
