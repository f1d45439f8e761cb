/*
 * Defines the keys for both Markdown settings. Each is a Boolean that defaults to false, has no
 * context support, is stored only in the local location, and applies on Linux, Windows and macOS.
 */
package fleet.plugins.markdown.frontend

import fleet.api.Os
import fleet.common.settings.SettingsKey
import fleet.common.settings.SettingsLocation

internal object MarkdownSettingsKeys {
  val PreviewScrollOnEditorSelection: SettingsKey<Boolean> = SettingsKey(
    key = "markdown.preview.scroll.on.editor.selection",
    defaultValue = false,
    supportContexts = false,
    locations = setOf(SettingsLocation.LOCAL),
    operatingSystems = setOf(Os.Linux, Os.Windows, Os.Macos),
  )

  val CodeFenceEditorHighlighting: SettingsKey<Boolean> = SettingsKey(
    key = "markdown.code.fence.editor.highlighting",
    defaultValue = false,
    supportContexts = false,
    locations = setOf(SettingsLocation.LOCAL),
    operatingSystems = setOf(Os.Linux, Os.Windows, Os.Macos),
  )
}
