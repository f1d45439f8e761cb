package fleet.plugins.markdown.frontend.preview

import fleet.frontend.navigation.ActionContext
import fleet.frontend.navigation.EditorLocation
import fleet.frontend.navigation.ViewEntity

// Actions in the split view act on its editor
internal class MarkdownSplitViewActionContext(private val editorView: ViewEntity<EditorLocation>) : ActionContext {
  /**
   * An editor without an action context gives an empty map.
   */
  override fun data(): Map<String, Any?> = editorView.actionContext?.data().orEmpty()
}
