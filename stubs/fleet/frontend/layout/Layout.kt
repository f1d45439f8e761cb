// Stand-in for the host editor's API: windows and how a view is shown.
package fleet.frontend.layout

class Window

private val mainWindow = Window()

fun lastFocusedWindow(): Window = mainWindow

data class ShowOpts(val requestFocus: Boolean, val newTab: Boolean, val preview: Boolean = false, val window: Window? = null)
