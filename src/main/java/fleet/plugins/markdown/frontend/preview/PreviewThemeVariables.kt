/*
 * Names the CSS custom properties the Markdown preview reads and derives their default values from
 * the current theme. Nested objects group the variable names by the element they style. default
 * builds a map from each name to a CSS value. Most values are web rgb colours taken from theme
 * keys; the rest are the font size, the scrollbar radius and a copy icon reference.
 * buildThemeVariablesUpdateCode takes that map and applies it in the page.
 */
package fleet.plugins.markdown.frontend.preview

import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.keys.ThemeKeys
import fleet.frontend.IslandsLayoutKeys
import noria.model.Theme
import noria.ui.components.ScrollbarStyle

object PreviewThemeVariables {
  const val FontSize: String = "--font-size"

  object Color {
    const val Background = "--background-color"
    const val Text = "--text-color"
    const val LinkText = "--link-color"
    const val Border = "--border-color"
    const val CodeSpanBackground = "--code-span-background-color"

    object Blockquote {
      const val Handle = "--blockquote-handle-color"
      const val Background = "--blockquote-background-color"

    }

    object CodeFence {
      const val Border = "--code-fence-border-color"
      const val HeaderBackground = "--code-fence-header-background-color"
      const val HeaderActionText = "--code-fence-header-action-text-color"
      const val ContentBackground = "--code-fence-content-background-color"
      const val LineNumber = "--code-fence-line-number-color"
    }

    object Scrollbar {
      const val HandleDefault = "--scrollbar-handle-color"
      const val HandleActive = "--scrollbar-handle-active-color"
      const val HandleHover = "--scrollbar-handle-hover-color"
      const val TrackDefault = "--scrollbar-track-color"
      const val TrackActive = "--scrollbar-track-active-color"
      const val TrackHover = "--scrollbar-track-hover-color"
    }
  }

  object CopyIcon {
    const val Variable = "--code-fence-copy-icon"
    /**
     * These values are var() references to other properties rather than colours, so they resolve
     * to whatever the page defines for those names.
     */
    const val Light = "var(--code-fence-copy-icon-light)"
    const val Dark = "var(--code-fence-copy-icon-dark)"
  }

  object Css {
    const val Transparent = "transparent"
  }

  object Radius {
    const val TrackBorderRadius = "--scrollbar-track-border-radius"
    const val HandleBorderRadius = "--scrollbar-handle-border-radius"
  }

  fun default(theme: Theme, isLight: Boolean): Map<String, String> = buildMap {
    // The font size of the theme's default text style becomes a px string; for example, 13.0
    // yields "13.0px" because the Float is printed as is.
    put(FontSize, theme[TextStyleKeys.default].fontSpec.size.value.webPx())
    put(Color.Background, theme.webRgba(ThemeKeys.editorBackground))
    put(Color.Text, theme.webRgba(ThemeKeys.editorText))
    put(Color.LinkText, theme.webRgba(ThemeKeys.linkTextDefault))
    put(Color.Border, theme.webRgba(ThemeKeys.separatorDefault))
    put(Color.CodeSpanBackground, theme.webRgba(ThemeKeys.backgroundSecondary))

    // blockquote
    put(Color.Blockquote.Handle, theme.webRgba(ThemeKeys.linkTextDefault, alpha = 0.4f))
    // The blockquote background is left transparent instead of being taken from the theme.
    put(Color.Blockquote.Background, Css.Transparent)

    // code fence
    put(Color.CodeFence.Border, theme.webRgba(ThemeKeys.border))
    put(Color.CodeFence.HeaderBackground, theme.webRgba(ThemeKeys.backgroundSecondary))
    put(Color.CodeFence.HeaderActionText, theme.webRgba(ThemeKeys.textSecondary))
    put(Color.CodeFence.ContentBackground, theme.webRgba(ThemeKeys.editorBackground))
    put(Color.CodeFence.LineNumber, theme.webRgba(ThemeKeys.editorLineNumberDefault))

    // scroll bar
    put(Color.Scrollbar.HandleDefault, theme.webRgba(ThemeKeys.scrollBarThumbDefault))
    put(Color.Scrollbar.HandleActive, theme.webRgba(ThemeKeys.scrollBarThumbPressed))
    put(Color.Scrollbar.HandleHover, theme.webRgba(ThemeKeys.scrollBarThumbHovered))
    put(Color.Scrollbar.TrackDefault, theme.webRgba(ThemeKeys.scrollBarTrackDefault))
    put(Color.Scrollbar.TrackActive, theme.webRgba(ThemeKeys.scrollBarTrackPressed))
    put(Color.Scrollbar.TrackHover, theme.webRgba(ThemeKeys.scrollBarTrackHovered))

    // scroll bar handle radius
    val radius = when (IslandsLayoutKeys.scrollbarStyleKey.current) {
      ScrollbarStyle.Rectangular -> "0px"
      ScrollbarStyle.Round -> "20px"
    }
    put(Radius.HandleBorderRadius, radius)
    put(Radius.TrackBorderRadius, radius)

    // code fence header copy icon
    val copyIcon = if (isLight) CopyIcon.Dark else CopyIcon.Light
    put(CopyIcon.Variable, copyIcon)
  }
}
