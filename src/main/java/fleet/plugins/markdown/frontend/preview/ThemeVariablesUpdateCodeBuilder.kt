/*
 * Reads the current theme from the Noria context. It then builds the JavaScript that updates the
 * theme variables, passing whether the theme counts as light.
 */
package fleet.plugins.markdown.frontend.preview

import fleet.compose.theme.getTheme
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.keys.ThemeKind
import noria.NoriaContext

internal object ThemeVariablesUpdateCodeBuilder : (NoriaContext) -> String {
  override fun invoke(scope: NoriaContext): String {
    val theme = scope.getTheme()
    // A theme without a kind is treated as light
    val isLightTheme = theme.getOrNull(ThemeKeys.themeKind)?.let { it == ThemeKind.Light } ?: true
    return buildThemeVariablesUpdateCode(theme, isLightTheme)
  }
}
