// Stand-in for the host editor's API: the theme keys the preview reads.
package fleet.compose.theme.keys

import androidx.compose.ui.graphics.Color
import noria.model.ThemeKey

class FontSize(val value: Float)
class FontSpec(val size: FontSize)
class TextStyle(val fontSpec: FontSpec)

object TextStyleKeys {
  val default = ThemeKey<TextStyle>("text.default")
}

enum class ThemeKind { Light, Dark }

object ThemeKeys {
  val themeKind = ThemeKey<ThemeKind>("theme.kind")
  val editorBackground = ThemeKey<Color>("editor.background")
  val editorText = ThemeKey<Color>("editor.text")
  val linkTextDefault = ThemeKey<Color>("link.text.default")
  val separatorDefault = ThemeKey<Color>("separator.default")
  val backgroundSecondary = ThemeKey<Color>("background.secondary")
  val border = ThemeKey<Color>("border")
  val textSecondary = ThemeKey<Color>("text.secondary")
  val editorLineNumberDefault = ThemeKey<Color>("editor.lineNumber.default")
  val scrollBarThumbDefault = ThemeKey<Color>("scrollBar.thumb.default")
  val scrollBarThumbPressed = ThemeKey<Color>("scrollBar.thumb.pressed")
  val scrollBarThumbHovered = ThemeKey<Color>("scrollBar.thumb.hovered")
  val scrollBarTrackDefault = ThemeKey<Color>("scrollBar.track.default")
  val scrollBarTrackPressed = ThemeKey<Color>("scrollBar.track.pressed")
  val scrollBarTrackHovered = ThemeKey<Color>("scrollBar.track.hovered")
}
