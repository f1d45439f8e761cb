// Stand-in for the host editor's API: media types of files, and documents opened and edited by the user.
package fleet.frontend.language

import andel.operation.Operation
import andel.text.Text
import com.jetbrains.rhizomedb.DB
import fleet.api.FileAddress
import fleet.api.workspace.document.LanguageId
import fleet.api.workspace.document.MediaType
import fleet.common.document.DocumentEntity
import fleet.common.language.FileNameMatcher
import fleet.frontend.lang.parse
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.Extension
import fleet.kernel.plugins.Host
import java.nio.file.Files
import java.nio.file.attribute.PosixFilePermission

data class MediaTypeRegistration(
  val matchers: List<FileNameMatcher>,
  val mediaType: MediaType,
  val language: LanguageId,
  val displayName: String,
  val priority: Int,
)

val MediaTypes = Extension<MediaTypeRegistration>("mediaType")

fun ContributionScope.registerMediaType(
  matchers: Array<FileNameMatcher>, mediaType: MediaType, language: LanguageId, displayName: String, priority: Int,
) = register(MediaTypes, MediaTypeRegistration(matchers.toList(), mediaType, language, displayName, priority))

/** The registration of highest priority whose matchers match [fileName]. */
fun mediaTypeOf(fileName: String): MediaTypeRegistration? =
  Host.all(MediaTypes).filter { r -> r.matchers.any { it.matches(fileName) } }.maxByOrNull { it.priority }

/** Opens the file as a document parsed by its language's parser, or returns the document already open for it. */
suspend fun openDocument(address: FileAddress): DocumentEntity {
  DB.all(DocumentEntity::class).firstOrNull { it.address == address }?.let { return it }
  val type = mediaTypeOf(address.file.name)
  val text = Text(address.file.readText())
  return change {
    new<DocumentEntity> {
      this.address = address
      this.text = text
      // The owner's write bit, so that a read-only file reads so even for root
      writable = PosixFilePermission.OWNER_WRITE in Files.getPosixFilePermissions(address.file.toPath())
      mediaType = type?.mediaType
      language = type?.language
      ast = type?.let { parse(text, it.language) }
    }
  }
}

/** Applies the user's [edit] to the document; its tree is reparsed through `adjust`. */
suspend fun editDocument(document: DocumentEntity, edit: Operation) {
  val oldText = document.text
  val newText = edit.apply(oldText)
  change {
    document.ast = document.ast?.adjust(oldText, newText, edit)
    document.text = newText
  }
}
