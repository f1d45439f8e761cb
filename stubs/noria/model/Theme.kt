// Stand-in for the host editor's API: themes as maps of keys to values.
package noria.model

data class ThemeKey<T>(val id: String)

@Suppress("UNCHECKED_CAST")
class Theme(private val values: Map<ThemeKey<*>, Any>) {
  operator fun <T> get(key: ThemeKey<T>): T = values[key] as T? ?: error("No value for $key in the theme")

  fun <T> getOrNull(key: ThemeKey<T>): T? = values[key] as T?
}
