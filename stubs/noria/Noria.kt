// Stand-in for the host editor's API: a UI context that records what it draws instead of painting.
package noria

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import noria.model.Theme

class StateCell<T>(val value: T)

/** Draws into [drawn] (one line a pane or widget); effects run once per key in [scope]. */
class NoriaContext(val theme: Theme, val scope: CoroutineScope) {
  val drawn = mutableListOf<String>()
  private val effects = HashMap<Any, Job>()

  fun <T> read(cell: StateCell<T>): T = cell.value

  fun draw(what: String) {
    drawn.add(what)
  }

  /** Launches [block] the first time [key] is drawn. */
  fun effect(key: Any, block: suspend CoroutineScope.() -> Unit) {
    effects.getOrPut(key) { scope.launch(block = block) }
  }
}
