/*
 * Draws the fixed "Snapshots" title in the header2 semibold style, padded 12dp at start, 8dp above
 * and 14dp below; MainDetailContent hands it to HeaderLayout as the header.
 */
package fleet.plugins.localHistory.frontend

import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fleet.compose.theme.components.UiText
import fleet.compose.theme.keys.TextStyleKeys
import noria.NoriaContext

internal object HeaderTitleContent : (NoriaContext) -> Unit {
  override operator fun invoke(context: NoriaContext) {
    context.UiText(
      text = "Snapshots",
      textStyle = TextStyleKeys.header2SemiBold,
      modifier = Modifier.padding(start = 12.dp, top = 8.dp, bottom = 14.dp),
    )
  }
}
