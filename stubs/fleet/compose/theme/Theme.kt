// Stand-in for the host editor's API: the theme of a UI context.
package fleet.compose.theme

import noria.NoriaContext
import noria.model.Theme

fun NoriaContext.getTheme(): Theme = theme
