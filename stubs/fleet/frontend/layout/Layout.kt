// Stand-in for the host editor's API: windows and how a view is shown.
package fleet.frontend.layout

class Window

private val mainWindow = Window()

fun lastFocusedWindow(): Window = mainWindow

class ShowOpts(requestFocus: Boolean, newTab: Boolean, preview: Boolean = false, window: Window? = null)
