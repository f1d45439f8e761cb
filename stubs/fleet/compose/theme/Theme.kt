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

/** The host's theme of [kind]: its background, text and link colours, and greys between them for the rest. */
fun hostTheme(kind: ThemeKind): Theme {
  val light = kind == ThemeKind.Light
  fun grey(shade: Float) = (if (light) shade else 1f - shade).let { Color(it, it, it) }
  val colours = ThemeKeys::class.declaredMemberProperties.associate { it.get(ThemeKeys) as ThemeKey<*> to grey(0.6f) as Any } + mapOf(
    ThemeKeys.editorBackground to grey(0.98f), ThemeKeys.backgroundSecondary to grey(0.9f), ThemeKeys.editorText to grey(0.1f),
    ThemeKeys.textSecondary to grey(0.35f), ThemeKeys.border to grey(0.75f), ThemeKeys.separatorDefault to grey(0.8f),
    ThemeKeys.linkTextDefault to if (light) Color(0.1f, 0.35f, 0.8f) else Color(0.45f, 0.65f, 1f),
  )
  return Theme(colours + mapOf(ThemeKeys.themeKind to kind, TextStyleKeys.default to TextStyle(FontSpec(FontSize(13f)))))
}
