// Stand-in for the host editor's API: language and media type identifiers.
package fleet.api.workspace.document

data class LanguageId(val name: String)

data class MediaType(val type: String, val subtype: String) {
  override fun toString() = "$type/$subtype"
}
