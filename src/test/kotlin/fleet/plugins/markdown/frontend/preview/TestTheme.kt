package fleet.plugins.markdown.frontend.preview

import androidx.compose.ui.graphics.Color
import fleet.compose.theme.keys.FontSize
import fleet.compose.theme.keys.FontSpec
import fleet.compose.theme.keys.TextStyle
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.keys.ThemeKind
import noria.model.Theme
import noria.model.ThemeKey
import kotlin.reflect.full.declaredMemberProperties

/** A theme of one colour, of the given kind. */
internal fun testTheme(kind: ThemeKind) = Theme(
  ThemeKeys::class.declaredMemberProperties.associate { it.get(ThemeKeys) as ThemeKey<*> to Color(0.1f, 0.5f, 1f) as Any } +
  mapOf(ThemeKeys.themeKind to kind, TextStyleKeys.default to TextStyle(FontSpec(FontSize(13f)))))
