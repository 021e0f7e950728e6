// Stand-in for the editor's visibility tracking (fleet.frontend.ui.components): the recording renderer shows every row, so all is visible.
package fleet.frontend.ui.components

import noria.NoriaContext
import noria.Screen

/** Draws [content] and, after the pass, tells [onVisibilityChange] that it is visible. */
fun NoriaContext.isVisible(onVisibilityChange: ((Boolean) -> Unit)?, content: NoriaContext.() -> Unit) {
  content()
  if (onVisibilityChange != null) Screen.afterPass { onVisibilityChange(true) }
}
