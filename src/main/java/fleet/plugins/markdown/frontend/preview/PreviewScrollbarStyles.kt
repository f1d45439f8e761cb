/*
 * Reads the overlay scrollbar stylesheet and script from the plugin module's resources, each only
 * once, on first access.
 */
package fleet.plugins.markdown.frontend.preview

import fleet.plugins.markdown.frontend.MarkdownPlugin

val OverlayScrollbarStyles: String by lazy {
  loadResource("scrollbar/overlayscrollbars.css")
}

val OverlayScrollbarCode: String by lazy {
  loadResource("scrollbar/overlayscrollbars.browser.es6.js")
}

fun loadResource(path: String): String =
  MarkdownPlugin::class.java
    .module
    .getResourceAsStream(path)
    .let {
      // Throws if the resource is missing; use closes the reader after the text is read.
      it!!.reader().use { reader -> reader.readText() }
    }
