// Stand-in for the host editor's API: a progress spinner.
package fleet.compose.theme.components

import noria.NoriaContext

fun NoriaContext.Spinner() = draw("spinner")
