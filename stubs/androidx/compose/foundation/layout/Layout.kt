// Stand-in for the host editor's API: columns and rows drawn into the UI context.
package androidx.compose.foundation.layout

import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import noria.NoriaContext

/**
 * This stub returns the receiver unchanged, unlike Compose, whose fillMaxHeight adds a modifier
 * that makes the content fill the height it is allowed.
 */
fun Modifier.fillMaxHeight(): Modifier = this

fun NoriaContext.Column(horizontalAlignment: Alignment.Horizontal, content: NoriaContext.() -> Unit) = content()

fun NoriaContext.Row(modifier: Modifier, verticalAlignment: Alignment.Vertical, content: NoriaContext.() -> Unit) = content()
