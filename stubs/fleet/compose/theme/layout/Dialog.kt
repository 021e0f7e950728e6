// Stand-in for the editor's dialog layout (fleet.compose.theme.layout): the recording renderer lays nothing out.
package fleet.compose.theme.layout

import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

fun Modifier.topDialog(width: Dp): Modifier = this
