/*
 * Supplies the preview's base CSS and the script that pushes theme values into the page as CSS
 * variables. The base CSS comes from a file named by a Fleet property when that property is set,
 * and otherwise from the bundled default.css, which is loaded once. Theme values are turned into a
 * map of variable names to CSS values. That map becomes a self-invoking script that sets each
 * variable on the :root element and returns a resolved promise.
 */
package fleet.plugins.markdown.frontend.preview

import androidx.compose.ui.graphics.Color
import fleet.api.Os
import fleet.api.ProtocolPath
import fleet.api.readFile
import fleet.api.unwrap
import fleet.frontend.fsd.localFs
import fleet.plugins.markdown.frontend.MarkdownPlugin
import fleet.preferences.fleetProperty
import noria.model.Theme
import noria.model.ThemeKey
import kotlin.math.roundToInt

val DefaultPreviewStyles by lazy {
  loadDefaultStyles()
}

internal fun loadDefaultStyles(): String = MarkdownPlugin::class.java.module.getResourceAsStream("default.css")!!.reader().use { it.readText() }

/**
 * The property is read on every call, unlike the lazily cached default.
 */
suspend fun obtainDefaultPreviewStyles(): String {
  return fleetProperty("fleet.markdown.default.css.path")
    ?.let { customPath ->
      ProtocolPath.of(customPath, Os.local())
        .let { localFs.readFile(it).unwrap() }
        .decodeToString()
    } ?: DefaultPreviewStyles
}

/**
 * Builds the script that applies the default theme-dependent css variables to the preview root.
 * @see PreviewThemeVariables
 */
fun buildThemeVariablesUpdateCode(theme: Theme, isLight: Boolean): String {
  val variables = with(PreviewThemeVariables) {
    default(
      theme = theme,
      isLight = isLight
    )
  }
  return buildThemeVariablesUpdateCode(variables)
}

fun buildThemeVariablesUpdateCode(variables: Map<String, String>): String = buildString {
  append("const root = document.querySelector(\":root\");")
  // Names and values are inserted unescaped, so they must not contain double quotes.
  variables.forEach { (variable, value) ->
    append("root.style.setProperty(\"$variable\", \"$value\");")
  }
}.let { code ->
  """
  |(function() {
  |  $code
  |  return Promise.resolve();
  |})();
  """.trimMargin()
}

internal fun Theme.webRgba(key: ThemeKey<Color>): String = get(key).webRgbaValue()

internal fun Theme.webRgba(key: ThemeKey<Color>, alpha: Float): String = get(key).webRgbaValue(alpha)

private fun Color.webRgbaValue(alpha: Float = this.alpha): String {
  val red = red.webColorValue()
  val green = green.webColorValue()
  val blue = blue.webColorValue()
  return "rgb($red $green $blue / $alpha)"
}

/**
 * Maps a 0..1 channel to 0..255; for example, 0.5f * 255 = 127.5, which rounds to 128.
 */
private fun Float.webColorValue() = (this * 255).roundToInt()

internal fun Float.webPx() = "${this}px"
