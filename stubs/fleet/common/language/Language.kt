// Stand-in for the host editor's API: matching file names to languages.
package fleet.common.language

sealed interface FileNameMatcher {
  fun matches(fileName: String): Boolean

  data class Extension(val extension: String) : FileNameMatcher {
    override fun matches(fileName: String) = fileName.endsWith(".$extension")
  }
}
