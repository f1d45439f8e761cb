// Stand-in for the host editor's API: per-editor settings.
package fleet.frontend.ui.editor

import fleet.common.settings.SettingsKey

data class EditorSettingsKey<T>(val key: SettingsKey<T>)

class EditorSettings(val values: Map<EditorSettingsKey<*>, Any?> = emptyMap()) {
  fun <T> assoc(key: EditorSettingsKey<T>, value: T) = EditorSettings(values + (key to value))

  @Suppress("UNCHECKED_CAST")
  operator fun <T> get(key: EditorSettingsKey<T>): T = (values[key] ?: key.key.defaultValue) as T
}
