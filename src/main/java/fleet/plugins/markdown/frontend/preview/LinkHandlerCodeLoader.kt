/*
 * Returns the text that loadResource gives for HeaderLinkHandler.js on every call.
 */
package fleet.plugins.markdown.frontend.preview

internal object LinkHandlerCodeLoader : () -> String {
  override fun invoke(): String = loadResource("HeaderLinkHandler.js")
}
