/*
 * Returns the text that loadResource gives for Scroll.js on every call.
 */
package fleet.plugins.markdown.frontend.preview

internal object ScrollManagerCodeLoader : () -> String {
  override fun invoke(): String = loadResource("Scroll.js")
}
