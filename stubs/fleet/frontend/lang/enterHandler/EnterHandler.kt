// Stand-in for the host editor's API: handlers that run around the line break of Enter.
package fleet.frontend.lang.enterHandler

import andel.editor.TransientEditor

interface EnterHandler {
  /** Runs before the line break is inserted. */
  suspend fun preprocessEnter(editor: TransientEditor)

  /** Runs after the line break is inserted, the caret on the new line. */
  suspend fun postProcessEnter(editor: TransientEditor)
}
