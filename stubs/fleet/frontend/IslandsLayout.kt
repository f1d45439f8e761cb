// Stand-in for the host editor's API: the islands layout's settings, each with its current value.
package fleet.frontend

import noria.ui.components.ScrollbarStyle

class IslandsLayoutKey<T>(val current: T)

object IslandsLayoutKeys {
  val scrollbarStyleKey = IslandsLayoutKey(ScrollbarStyle.Round)
}
