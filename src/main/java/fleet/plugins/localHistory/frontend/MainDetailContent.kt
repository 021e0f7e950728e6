/*
 * Wraps detail content in a HeaderLayout titled by HeaderTitleContent and passes the layout's
 * inner context on to that content.
 */
package fleet.plugins.localHistory.frontend

import noria.NoriaContext
import noria.ui.components.HeaderLayout

internal object MainDetailContent : (NoriaContext, (NoriaContext) -> Unit) -> Unit {
  override operator fun invoke(
    context: NoriaContext,
    content: (NoriaContext) -> Unit,
  ) {
    context.HeaderLayout(HeaderTitleContent) {
      content(this)
    }
  }
}
