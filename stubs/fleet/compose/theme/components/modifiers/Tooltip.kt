// Stand-in for the editor's tooltips (fleet.compose.theme.components.modifiers): the recording renderer has no hover, so none shows.
package fleet.compose.theme.components.modifiers

import androidx.compose.ui.Modifier

fun Modifier.tooltip(text: String): Modifier = this
