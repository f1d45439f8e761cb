// Stand-in for the host editor's API: the window manager, which keeps the clipboard's text.
package noria.windowManagement.extensions

object WindowManager {
  @Volatile var clipboard: String? = null
}

fun windowManager(): WindowManager = WindowManager
