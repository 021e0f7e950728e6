// Stand-in for the editor's floating toolbar (fleet.compose.theme.components.toolbar).
package fleet.compose.theme.components.toolbar

import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import noria.Node
import noria.NoriaContext
import noria.Screen

interface LargeToolbarScope : NoriaContext

fun FloatingToolbar(modifier: Modifier, content: LargeToolbarScope.() -> Unit) =
  Screen.emit(Node(Node.Kind.ROW, modifier = modifier)) { Screen.content() }

/**
 * This stub ignores color; the editor's toolbar text uses it.
 */
fun LargeToolbarScope.Text(text: String, color: Color) = Screen.leaf(Node(Node.Kind.TEXT, text))

fun LargeToolbarScope.Separator() = Screen.leaf(Node(Node.Kind.TEXT, "|"))
