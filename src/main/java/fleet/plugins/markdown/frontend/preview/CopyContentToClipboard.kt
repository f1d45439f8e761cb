/*
 * Puts the given text on the clipboard through the window manager.
 */
package fleet.plugins.markdown.frontend.preview

import fleet.frontend.clipboard.putToClipboard
import noria.windowManagement.extensions.windowManager

internal suspend fun copyContentToClipboard(content: String) {
  putToClipboard(windowManager(), content)
}
