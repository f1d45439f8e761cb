// Stand-in for the host editor's API: a split of two panes, drawn as lines of the UI context.
package noria.ui.components.split

import noria.NoriaContext
import noria.StateCell

enum class SplitDirection { VERTICAL, HORIZONTAL }

sealed interface SplitState {
  data class Ratio(val ratio: Float) : SplitState
}

sealed interface StretchPolicy {
  class Ratio(ratio: Float) : StretchPolicy
}

class SplitScope(private val context: NoriaContext) {
  fun first(visible: Boolean, content: NoriaContext.() -> Unit) = pane("first", visible, content)
  fun second(visible: Boolean, content: NoriaContext.() -> Unit) = pane("second", visible, content)

  private fun pane(name: String, visible: Boolean, content: NoriaContext.() -> Unit) {
    if (visible) {
      context.draw("$name pane:")
      context.content()
    }
  }
}

fun NoriaContext.splitView(direction: SplitDirection, stretchPolicy: StretchPolicy, state: StateCell<SplitState>, content: SplitScope.() -> Unit) {
  draw("split $direction ${read(state)}")
  SplitScope(this).content()
}
