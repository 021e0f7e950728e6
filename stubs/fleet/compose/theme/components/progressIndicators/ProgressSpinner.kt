// Stand-in for the editor's progress spinner (fleet.compose.theme.components.progressIndicators).
package fleet.compose.theme.components.progressIndicators

import noria.Node
import noria.NoriaContext
import noria.Screen

fun NoriaContext.ProgressSpinner() = Screen.leaf(Node(Node.Kind.ICON, "spinner"))
