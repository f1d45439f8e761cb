// Stand-in for the host editor's API: the header and status bar renderers of a view.
package fleet.frontend

import fleet.frontend.navigation.HeaderRenderer
import fleet.frontend.navigation.StatusBarRenderer
import fleet.frontend.navigation.ViewEntity

fun getHeaderRenderer(view: ViewEntity<*>): HeaderRenderer? =
  view.builder.header.renderer?.let { renderer -> { _, state, preview -> renderer(state, preview, false) } }

fun getStatusBarRenderer(view: ViewEntity<*>): StatusBarRenderer? =
  view.builder.statusBar.renderer?.let { renderer -> { _ -> renderer() } }
