// Stand-in for the host editor's API: settings keys and the values the host holds for them.
package fleet.common.settings

import com.jetbrains.rhizomedb.DB
import fleet.api.Os

enum class SettingsLocation { LOCAL }

data class SettingsKey<T>(
  val key: String,
  val defaultValue: T,
  val supportContexts: Boolean = false,
  val locations: Set<SettingsLocation> = setOf(SettingsLocation.LOCAL),
  val operatingSystems: Set<Os> = Os.entries.toSet(),
)

/** The value the host holds for [key], or its default. */
@Suppress("UNCHECKED_CAST")
fun <T> querySettingsKey(key: SettingsKey<T>): T = DB.settings[key.key] as T? ?: key.defaultValue

/** Changes a setting as the user would; queries re-run after it. */
fun <T : Any> setSettingsValue(key: SettingsKey<T>, value: T) {
  DB.settings[key.key] = value
  DB.bump()
}
