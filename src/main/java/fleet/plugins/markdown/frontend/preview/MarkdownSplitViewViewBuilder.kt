/*
 * Sets up a markdown split view whose behaviour mostly follows the wrapped editor view. Invoked
 * with a view builder, it registers navigation, action context and location handlers, mirrors the
 * editor's closing policy, status bar and header, and returns the renderer.
 */
package fleet.plugins.markdown.frontend.preview

import fleet.frontend.getHeaderRenderer
import fleet.frontend.getStatusBarRenderer
import fleet.frontend.navigation.EditorLocation
import fleet.frontend.navigation.Renderer
import fleet.frontend.navigation.ViewBuilder
import fleet.frontend.navigation.ViewEntity
import fleet.frontend.navigation.ViewHandle
import fleet.frontend.navigation.displayName
import fleet.frontend.navigation.icon
import fleet.plugins.jcef.frontend.BrowserId

internal class MarkdownSplitViewViewBuilder(private val editorView: ViewEntity<EditorLocation>,
                                            private val splitView: MarkdownSplitViewEntity,
                                            private val location: MarkdownSplitViewLocation) : (ViewBuilder<MarkdownSplitViewLocation>, ViewHandle<MarkdownSplitViewLocation>) -> Renderer {
  override fun invoke(builder: ViewBuilder<MarkdownSplitViewLocation>, viewHandle: ViewHandle<MarkdownSplitViewLocation>): Renderer {
    builder.navigationSupport(MarkdownSplitViewNavigationSupport(splitView, editorView))

    builder.actionContext(MarkdownSplitViewActionContext(editorView))

    builder.currentLocation(MarkdownSplitViewCurrentLocation(splitView, editorView, location))
    builder.persistentLocation {
      // No persistent location is saved when the editor view has none.
      val editorLocation = editorView.persistentStateGetter() ?: return@persistentLocation null
      // Each persisted location gets a fresh preview id from a new unique browser id rather than
      // reusing the current one.
      MarkdownSplitViewLocation(address = splitView.address, editorLocation, MarkdownPreviewId(BrowserId.unique()))
    }

    // The split view closes the same way its editor view does
    builder.closingPolicy {
      // The provider is called once when this policy is built; the three flags are copied from
      // that result, while the two callbacks defer to it later.
      val closingPolicy = editorView.closingPolicyDescriptor.provider()
      allowClosingByShortcut = closingPolicy.allowClosingByShortcut
      allowClosingByButton = closingPolicy.allowClosingByButton
      allowClosingByMenuAction = closingPolicy.allowClosingByMenuAction
      canBeAutomaticallyClosed { closingPolicy.canBeAutomaticallyClosed() }
      onClose { closingPolicy.closeFn() }
    }

    builder.statusBar {
      // If the editor view has no status bar renderer, nothing is drawn.
      renderer { getStatusBarRenderer(editorView)?.invoke(this, editorView) }
    }

    builder.header {
      displayName = editorView.displayName()
      icon = editorView.icon()

      renderer { state, preview, _ ->
        getHeaderRenderer(editorView)?.invoke(this, editorView, state, preview)
      }
    }

    // Renders nothing while the split view has no editor layout.
    return Renderer { options ->
      splitView.editorLayout?.let { editorLayout ->
        markdownSplitView(splitView, options, editorLayout)
      }
    }
  }
}
