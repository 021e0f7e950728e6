/*
 * Renders one commit entry as a vertical stack: a row with the flattened message and its menu
 * button, a 2dp gap, then the commit timestamp in the secondary text colour.
 */
package fleet.plugins.localHistory.frontend

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fleet.compose.theme.components.ItemCellColors
import fleet.compose.theme.components.MenuItem
import fleet.compose.theme.components.UiText
import fleet.git.protocol.VcsCommitMeta
import fleet.git.protocol.getTimestamp
import noria.NoriaContext

internal class CommitColumnContent(
  private val message: String,
  private val colors: ItemCellColors,
  private val menuItems: List<MenuItem.Action>,
  private val meta: VcsCommitMeta,
) : (ColumnScope) -> Unit {
  override fun invoke(scope: ColumnScope) {
    // The cast assumes the column scope is also a NoriaContext; any other scope throws
    // ClassCastException.
    val context = scope as NoriaContext
    context.Row {
      // The row content is built per call and invoked with the Row's own scope.
      CommitRowContent(message, colors, menuItems)(this)
    }
    context.Spacer(Modifier.height(2.dp))
    context.UiText(
      text = getTimestamp(meta),
      color = colors.secondaryText,
    )
  }
}
