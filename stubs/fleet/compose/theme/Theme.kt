// Stand-in for the host editor's API: the theme of a UI context, and the host's light and dark themes.
package fleet.compose.theme

import androidx.compose.ui.graphics.Color
import fleet.compose.theme.keys.FontSize
import fleet.compose.theme.keys.FontSpec
import fleet.compose.theme.keys.TextStyle
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.keys.ThemeKind
import noria.NoriaContext
import noria.model.Theme
import noria.model.ThemeKey
import kotlin.reflect.full.declaredMemberProperties

fun NoriaContext.getTheme(): Theme = theme

/** The host's theme of [kind]: every colour one shade, the text the opposite one. */
fun hostTheme(kind: ThemeKind): Theme {
  val (shade, text) = if (kind == ThemeKind.Light) Color(0.95f, 0.95f, 0.95f) to Color(0.1f, 0.1f, 0.1f)
                      else Color(0.15f, 0.15f, 0.15f) to Color(0.9f, 0.9f, 0.9f)
  return Theme(ThemeKeys::class.declaredMemberProperties.associate { it.get(ThemeKeys) as ThemeKey<*> to shade as Any } +
               mapOf(ThemeKeys.editorText to text, ThemeKeys.themeKind to kind, TextStyleKeys.default to TextStyle(FontSpec(FontSize(13f)))))
}
