// Stand-in for the host editor's API: theme keys of icons.
package fleet.frontend.icons

import noria.model.ThemeKey

object IconKeys {
  object Nodes {
    val annotation = ThemeKey<String>("icons.nodes.annotation")
  }
}
