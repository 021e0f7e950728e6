package fleet.plugins.localHistory.frontend

import fleet.compose.theme.components.Menu
import fleet.compose.theme.components.MenuItem
import noria.NoriaContext

/**
 * Popup body for a commit row's overflow button; renders the given actions as a menu.
 */
internal class CommitMenuContent(private val menuItems: List<MenuItem.Action>) : (NoriaContext) -> Unit {
  override fun invoke(context: NoriaContext) {
    context.Menu(menuItems)
  }
}
