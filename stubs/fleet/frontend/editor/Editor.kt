// Stand-in for the host editor's API: editor layouts, editor tabs and lines layouts.
package fleet.frontend.editor

import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.Stored
import com.jetbrains.rhizomedb.impl.BaseEntity
import fleet.api.workspace.document.LanguageId
import fleet.common.document.DocumentEntity
import fleet.common.document.EditorEntity
import fleet.common.settings.SettingsKey
import fleet.frontend.ui.editor.EditorSettings
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.Extension

/** An editor as laid out in a tab. */
interface EditorLayoutEntity : LegacyEntity {
  var editor: EditorEntity
  var editorSettings: EditorSettings
  val document: DocumentEntity? get() = editor.document

  companion object : EntityType<EditorLayoutEntity>(EditorLayoutEntity::class, ::EditorLayoutEntityImpl)
}

private class EditorLayoutEntityImpl(eid: Int) : BaseEntity(eid, EditorLayoutEntity::class, true), EditorLayoutEntity {
  override var editor: EditorEntity by Stored
  override var editorSettings: EditorSettings by Stored
}

/** Binds an editor layout to the entity that owns its tab. */
interface EditorTabRelationEntity : LegacyEntity {
  var editorLayout: EditorLayoutEntity?
  var ownerEntity: LegacyEntity?

  companion object : EntityType<EditorTabRelationEntity>(EditorTabRelationEntity::class, ::EditorTabRelationEntityImpl)
}

private class EditorTabRelationEntityImpl(eid: Int) : BaseEntity(eid, EditorTabRelationEntity::class, true), EditorTabRelationEntity {
  override var editorLayout: EditorLayoutEntity? by Stored
  override var ownerEntity: LegacyEntity? by Stored
}

object EditorRenderingSettingsKeys {
  val showFileStatus = SettingsKey("editor.show.file.status", true)
  val showFileIsLocked = SettingsKey("editor.show.file.is.locked", true)
}

data class LinesLayout(val langId: LanguageId, val isTextFile: Boolean)

val LinesLayouts = Extension<LinesLayout>("linesLayout")

fun ContributionScope.defaultLinesLayout(langId: LanguageId, isTextFile: Boolean) = register(LinesLayouts, LinesLayout(langId, isTextFile))
