/*
 * Keeps a split view's preview in step with its editor text: changes are debounced, conflated,
 * turned into strings and rendered by PreviewEmitter until the scope is cancelled.
 */
package fleet.plugins.markdown.frontend.preview

import fleet.kernel.rete.matchesFlow
import fleet.kernel.rete.query
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.mapNotNull
import org.intellij.markdown.parser.MarkdownParser
import kotlin.time.Duration.Companion.milliseconds

internal suspend fun CoroutineScope.syncPreview(splitView: MarkdownSplitViewEntity) {
  val editor = splitView.editorLayout
  // The callback lets parsing stop once this scope is cancelled.
  val parser = MarkdownParser(MarkdownDefaultFlavour) { ensureActive() }
  // Throws if no preview is attached.
  val preview = splitView.preview!!

  // A missing editor or document gives null, which mapNotNull drops.
  query { editor?.document?.text }
    .matchesFlow()
    .debounce(50.milliseconds)
    .conflate()
    .mapNotNull { match -> match.value?.charSequence()?.toString() }
    .collect(PreviewEmitter(parser, preview))
}
