package fleet.plugins.markdown.frontend

import fleet.common.settings.querySettingsKey

/**
 * Properties query the settings store on every read, so changes apply without restart.
 */
internal object MarkdownSettings {

  val isEditorSelectionFollowingEnabled: Boolean
    get() = querySettingsKey(MarkdownSettingsKeys.PreviewScrollOnEditorSelection)

  val isCodeFenceEditorHighlightingEnabled: Boolean
    get() = querySettingsKey(MarkdownSettingsKeys.CodeFenceEditorHighlighting)
}
