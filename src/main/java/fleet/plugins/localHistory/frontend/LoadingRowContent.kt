/*
 * Shows a loading row made of a spinner, a 6dp gap and a "Loading changes..." label in the medium
 * text style.
 */
package fleet.plugins.localHistory.frontend

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.progressIndicators.ProgressSpinner
import fleet.compose.theme.keys.TextStyleKeys
import androidx.compose.foundation.layout.RowScope
import noria.NoriaContext

internal object LoadingRowContent : (RowScope) -> Unit {
  override operator fun invoke(scope: RowScope) {
    // Assumes the RowScope is also a NoriaContext; otherwise the cast throws ClassCastException.
    val context = scope as NoriaContext
    context.ProgressSpinner()
    context.Spacer(Modifier.width(6.dp))
    // The label's 12dp start padding adds to the 6dp spacer, leaving 18dp between spinner and
    // text.
    context.UiText(text = "Loading changes...", textStyle = TextStyleKeys.medium, modifier = Modifier.padding(start = 12.dp, top = 16.dp))
  }
}
