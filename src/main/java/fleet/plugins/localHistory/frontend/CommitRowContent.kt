/*
 * Lays out a commit's header row: the message on one line takes all leftover width, followed by an
 * overflow button whose popup shows CommitMenuContent with the same actions.
 */
package fleet.plugins.localHistory.frontend

import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.Modifier
import fleet.compose.foundation.nonFocusable
import fleet.compose.theme.components.ItemCellColors
import fleet.compose.theme.components.MenuItem
import fleet.compose.theme.components.UiText
import fleet.frontend.icons.IconKeys
import noria.NoriaContext
import noria.ui.components.iconPopupButton

internal class CommitRowContent(private val message: String, private val colors: ItemCellColors, private val menuItems: List<MenuItem.Action>) : (RowScope) -> Unit {
  override fun invoke(scope: RowScope) {
    val context = scope as NoriaContext
    // Newlines become spaces so a multi-line message fits one row; weight(1f) needs RowScope,
    // hence the with(scope).
    context.UiText(
      text = message.replace('\n', ' '),
      color = colors.text,
      modifier = with(scope) { Modifier.weight(1f) },
    )

    // Keeps the overflow button out of keyboard focus.
    val menuButtonModifier = Modifier.nonFocusable()
    context.iconPopupButton(IconKeys.moreHorizontal, menuButtonModifier) {
      CommitMenuContent(menuItems)(this)
    }
  }
}
