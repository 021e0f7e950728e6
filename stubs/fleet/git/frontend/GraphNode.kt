// Stand-in for the editor's commit graph node (fleet.git.frontend): the recording renderer draws only the node's icon, when it has one.
package fleet.git.frontend

import androidx.compose.ui.graphics.Color
import fleet.compose.theme.components.Icon
import fleet.frontend.icons.IconKey
import noria.NoriaContext

fun NoriaContext.graphNode(presentation: CommitNodePresentation, nodeColor: Color, icon: IconKey?) {
  if (icon != null) Icon(icon)
}
