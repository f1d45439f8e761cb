@file:JvmName("MarkdownSettingsKt")

package fleet.plugins.markdown.frontend

import fleet.frontend.settings.settings
import fleet.kernel.plugins.ContributionScope

/**
 * Registers both keys so they appear in settings; a key missing here is not exposed.
 */
internal fun ContributionScope.registerMarkdownSettings() {
  settings {
    setting(MarkdownSettingsKeys.PreviewScrollOnEditorSelection)
    setting(MarkdownSettingsKeys.CodeFenceEditorHighlighting)
  }
}
