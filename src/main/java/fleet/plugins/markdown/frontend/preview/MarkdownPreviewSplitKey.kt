/*
 * Key for storing a SplitState in the shared initial values domain.
 */
package fleet.plugins.markdown.frontend.preview

import fleet.frontend.ui.db.SharedInitialValuesDomain
import fleet.util.openmap.Key
import noria.ui.components.split.SplitState

internal object MarkdownPreviewSplitKey : Key<SplitState, SharedInitialValuesDomain>
