// Stand-in for the editor's modifier container (noria.ui).
package noria.ui

import androidx.compose.ui.Modifier
import noria.Node
import noria.NoriaContext
import noria.Screen

fun NoriaContext.withModifier(modifier: Modifier, content: (NoriaContext) -> Unit) =
  Screen.emit(Node(Node.Kind.BOX, modifier = modifier)) { content(Screen) }
