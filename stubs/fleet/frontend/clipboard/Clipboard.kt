// Stand-in for the host editor's API: the clipboard, a string the window manager keeps.
package fleet.frontend.clipboard

import noria.windowManagement.extensions.WindowManager

fun putToClipboard(windowManager: WindowManager, text: String) {
  windowManager.clipboard = text
}
