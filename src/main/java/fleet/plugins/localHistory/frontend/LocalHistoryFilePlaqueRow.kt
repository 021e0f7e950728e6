/*
 * Lays out one file row of a local history plaque: an optional VCS status icon, then the file with
 * its icon, 4 dp apart and vertically centred.
 */
package fleet.plugins.localHistory.frontend

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fleet.compose.theme.components.Icon
import fleet.diff.frontend.DeltaPlaqueTextColors
import fleet.diff.frontend.FileWithIcon
import fleet.frontend.statusIcon
import fleet.git.frontend.GitDelta
import noria.NoriaContext

internal class LocalHistoryFilePlaqueRow(
    private val delta: GitDelta,
    private val colors: DeltaPlaqueTextColors,
) : (RowScope) -> Unit {
    override fun invoke(rowScope: RowScope) {
        // The cast assumes the row scope is also a NoriaContext, which Row needs as its receiver.
        val context = rowScope as NoriaContext
        // A weight with fill set to false lets the row shrink when space is short without
        // stretching past its content, kept start-aligned.
        context.Row(
            with(rowScope) { Modifier.weight(1f, false) }.wrapContentWidth(Alignment.Start),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            val icon = statusIcon(delta.vcsStatus)
            if (icon != null) {
                (this as NoriaContext).Icon(icon)
            }
            FileWithIcon(delta, delta.worktree, colors)
        }
    }
}
