/*
 * Opens a markdown split view for a file. It takes the editor location from the given location, or
 * from its navigation parameters, and navigates to an editor view in the last focused window.
 * Then, in one database change, it creates the split view entity and links it to that editor and
 * to per-file split-mode entities, which are reused when they already exist for the file address.
 * After the change returns, the launch body runs in the plugin scope and the built view is
 * returned.
 */
package fleet.plugins.markdown.frontend.preview

import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.changeOrCreate
import com.jetbrains.rhizomedb.entity

import fleet.frontend.core.frontendDbStorageKey
import fleet.frontend.editor.EditorLayoutEntity
import fleet.frontend.editor.EditorRenderingSettingsKeys
import fleet.frontend.editor.EditorTabRelationEntity
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.lastFocusedWindow
import fleet.frontend.navigation.EditorLocation
import fleet.frontend.navigation.View
import fleet.frontend.navigation.ViewTypeBuilder
import fleet.frontend.navigation.editorViewTypeId
import fleet.frontend.navigation.navigate
import fleet.frontend.ui.components.PreviewSplitMode
import fleet.frontend.ui.components.PreviewSplitModeEntity
import fleet.frontend.ui.components.PreviewSplitModeInPreviewEntity
import fleet.frontend.ui.editor.EditorSettingsKey
import fleet.kernel.Durable
import fleet.kernel.change
import fleet.kernel.plugins.PluginScope

import kotlinx.coroutines.launch
import kotlin.reflect.KMutableProperty1

internal suspend fun openMarkdownSplitView(
    pluginScope: PluginScope,
    viewTypeBuilder: ViewTypeBuilder<MarkdownSplitViewLocation>,
    location: MarkdownSplitViewLocation,
): View<MarkdownSplitViewLocation>? {
    // Null results here or from navigate end the call with null, so callers get no view when no
    // editor can be opened.
    val editorLocation = location.editorLocation
                         ?: location.navigationParameters?.let { EditorLocation.fromNavigationParameters(it) }
                         ?: return null

    val editorView = navigate(
        editorViewTypeId,
        editorLocation,
        ShowOpts(false, false, preview = true, window = lastFocusedWindow())
    ) ?: return null

    // The cast gives null when the view's user entity is not an EditorLayoutEntity; later steps
    // then treat the document as read-only and skip the editor settings.
    val editor = editorView.userEntity as? EditorLayoutEntity

    val splitView = change {
        val splitView = new<MarkdownSplitViewEntity> {
            this.address = location.address
            this.editorView = editorView
            this.preview = null

            // reuse the split mode stored for this file, or create a durable one
            this.splitModeEntity = entity(PreviewSplitModeEntity.fileAddressAttr, location.address)
                                   ?: PreviewSplitModeEntity.new {
                                       it[PreviewSplitModeEntity.fileAddressAttr] = location.address
                                       val isEditorWritable = editor?.document?.writable ?: false
                                       it[PreviewSplitModeEntity.previewSplitModeAttr] =
                                           if (isEditorWritable) {
                                               PreviewSplitMode.SplitRight
                                           } else {
                                               // don't display split view if the editor is opened in the read-only mode as then user can't edit it at all
                                               PreviewSplitMode.PreviewOnly
                                           }
                                       it[PreviewSplitModeEntity.selectedAttr] = true
                                       it[Durable.storageKeyAttr] = frontendDbStorageKey
                                   }

            this.splitModeInPreviewEntity =
                entity(PreviewSplitModeInPreviewEntity.fileAddressAttr, location.address)
                ?: PreviewSplitModeInPreviewEntity.new {
                    it[PreviewSplitModeInPreviewEntity.fileAddressAttr] = location.address
                    it[PreviewSplitModeInPreviewEntity.previewSplitModeAttr] =
                        PreviewSplitMode.PreviewOnly
                    it[PreviewSplitModeInPreviewEntity.selectedAttr] =
                        editor?.document?.let { document -> !document.writable } ?: false
                    it[Durable.storageKeyAttr] = frontendDbStorageKey
                }
        }
        if (editor != null) {
            // Hides the file status and locked indicators for this editor by adding both keys set
            // to false onto its existing settings.
            editor.editorSettings =
                editor.editorSettings.assoc(
                    EditorSettingsKey(EditorRenderingSettingsKeys.showFileStatus),
                    false
                ).assoc(EditorSettingsKey(EditorRenderingSettingsKeys.showFileIsLocked), false)

            // Relates the editor layout to the new split view through the initializer, creating
            // the property value when the editor has none.
            changeOrCreate(EditorLayoutProperty, editor,
                           EditorTabRelationInitializer(EditorLayoutProperty as KMutableProperty1<LegacyEntity, Any?>, editor, splitView, editor))
        }
        return@change splitView
    }

    // Launched after the change has returned, so the body receives the committed split view entity
    // without delaying this function's return.
    pluginScope.launch {
        markdownSplitViewLaunchBody(splitView, pluginScope, location)
    }

    return viewTypeBuilder.View(splitView, MarkdownSplitViewViewBuilder(editorView, splitView, location))
}
