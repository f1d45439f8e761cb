/*
 * Answers navigation in the split view by handing the parameters to the editor view's navigation
 * support.
 */
package fleet.plugins.markdown.frontend.preview

import fleet.frontend.navigation.EditorLocation
import fleet.frontend.navigation.NavigationParameters
import fleet.frontend.navigation.NavigationSupport
import fleet.frontend.navigation.ViewEntity

// Navigation inside the split view is navigation in its editor
internal class MarkdownSplitViewNavigationSupport(private val splitView: MarkdownSplitViewEntity,
                                                  private val editorView: ViewEntity<EditorLocation>) : NavigationSupport {
  /**
   * The result is the editor's own answer. An editor without navigation support gives false.
   */
  override suspend fun navigate(parameters: NavigationParameters): Boolean =
    editorView.navigationSupport?.navigate(parameters) ?: false
}
