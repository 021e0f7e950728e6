/*
 * Renders the commit's action menu between RTenterScope, called with the constant 45, and
 * RTexitScope, so the enter and exit calls must stay paired around Menu.
 */
package fleet.plugins.localHistory.frontend

import fleet.compose.theme.components.Menu
import fleet.compose.theme.components.MenuItem
import noria.NoriaContext
import noria.impl.RTenterScope
import noria.impl.RTexitScope

internal class CommitMenuContent(
  private val menuItems: List<MenuItem.Action>
) : (NoriaContext) -> Unit {
  override fun invoke(parentScope: NoriaContext) {
    RTenterScope(parentScope, 45)
    Menu(parentScope, menuItems)
    RTexitScope(parentScope)
  }
}
