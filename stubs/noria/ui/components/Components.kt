// Stand-in for the host editor's API: styles of UI components.
package noria.ui.components

enum class ScrollbarStyle { Rectangular, Round }
