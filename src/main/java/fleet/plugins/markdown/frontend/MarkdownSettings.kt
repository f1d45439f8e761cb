/*
 * Exposes the two Markdown boolean settings as read-only properties and registers their keys with
 * the frontend settings. Each property queries its key on every access, so nothing is cached.
 */
package fleet.plugins.markdown.frontend

import fleet.common.settings.querySettingsKey
import fleet.frontend.settings.settings
import fleet.kernel.plugins.ContributionScope

internal object MarkdownSettings {

  val isEditorSelectionFollowingEnabled: Boolean
    get() = querySettingsKey(MarkdownSettingsKeys.PreviewScrollOnEditorSelection)

  val isCodeFenceEditorHighlightingEnabled: Boolean
    get() = querySettingsKey(MarkdownSettingsKeys.CodeFenceEditorHighlighting)
}

internal fun ContributionScope.registerMarkdownSettings() {
  settings {
    setting(MarkdownSettingsKeys.PreviewScrollOnEditorSelection)
    setting(MarkdownSettingsKeys.CodeFenceEditorHighlighting)
  }
}
