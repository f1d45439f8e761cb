// Stand-in for the host editor's API: documents, editors and their visible ranges as entities.
package fleet.common.document

import andel.text.Text
import andel.text.TextRange
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.Stored
import com.jetbrains.rhizomedb.impl.BaseEntity
import fleet.api.FileAddress
import fleet.api.workspace.document.LanguageId
import fleet.api.workspace.document.MediaType
import fleet.ast.AST

interface DocumentEntity : LegacyEntity {
  var address: FileAddress
  var text: Text
  var writable: Boolean
  var mediaType: MediaType?
  var language: LanguageId?
  /** The tree of [text] by its language's parser. */
  var ast: AST<*>?

  companion object : EntityType<DocumentEntity>(DocumentEntity::class, ::DocumentEntityImpl)
}

private class DocumentEntityImpl(eid: Int) : BaseEntity(eid, DocumentEntity::class, true), DocumentEntity {
  override var address: FileAddress by Stored
  override var text: Text by Stored
  override var writable: Boolean by Stored
  override var mediaType: MediaType? by Stored
  override var language: LanguageId? by Stored
  override var ast: AST<*>? by Stored
}

/** An entity that belongs to one document. */
interface DocumentComponentEntity : LegacyEntity {
  var document: DocumentEntity
}

interface EditorEntity : DocumentComponentEntity {
  companion object : EntityType<EditorEntity>(EditorEntity::class, ::EditorEntityImpl)
}

private class EditorEntityImpl(eid: Int) : BaseEntity(eid, EditorEntity::class, true), EditorEntity {
  override var document: DocumentEntity by Stored
}

/** What an editor shows of its document, and its selection. */
interface EditorVisibleTextRange : LegacyEntity {
  var editor: EditorEntity
  var visibleRange: TextRange
  var selectionRange: TextRange

  companion object : EntityType<EditorVisibleTextRange>(EditorVisibleTextRange::class, ::EditorVisibleTextRangeImpl)
}

private class EditorVisibleTextRangeImpl(eid: Int) : BaseEntity(eid, EditorVisibleTextRange::class, true), EditorVisibleTextRange {
  override var editor: EditorEntity by Stored
  override var visibleRange: TextRange by Stored
  override var selectionRange: TextRange by Stored
}
