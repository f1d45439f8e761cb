package fleet.plugins.markdown.frontend.preview

import fleet.frontend.editor.EditorTabRelationEntity

// Reference to the editor layout of an editor tab relation
internal val EditorLayoutProperty = EditorTabRelationEntity::editorLayout
