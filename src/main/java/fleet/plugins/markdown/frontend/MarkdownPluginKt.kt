@file:JvmName("MarkdownPluginKt")

package fleet.plugins.markdown.frontend

import fleet.ast.WhitespaceNodeAspect
import fleet.frontend.lang.AspectsRegistrar
import fleet.frontend.lang.NodeAspectKey
import fleet.frontend.lang.WhitespaceNodeType
import org.intellij.markdown.MarkdownTokenTypes

/**
 * EOL and WHITE_SPACE tokens from the Markdown lexer are both reported as whitespace nodes, so
 * editor features treat line breaks and spaces alike.
 */
internal fun AspectsRegistrar.registerWhitespaceAspects() {
  register(NodeAspectKey(WhitespaceNodeAspect.Id, MarkdownTokenTypes.EOL)) {
    WhitespaceNodeType
  }
  register(NodeAspectKey(WhitespaceNodeAspect.Id, MarkdownTokenTypes.WHITE_SPACE)) {
    WhitespaceNodeType
  }
}
