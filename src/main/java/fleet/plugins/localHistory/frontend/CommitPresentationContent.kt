/*
 * Draws one local-history commit entry, with the restore-point markers recorded for that commit
 * and a flag that says whether it is the final row.
 */
package fleet.plugins.localHistory.frontend

import com.jetbrains.rhizomedb.entities
import fleet.compose.theme.components.MenuItem
import fleet.git.frontend.CommitNodePresentation
import fleet.git.frontend.CommitViewOptions
import fleet.git.frontend.GitCommitEntity
import fleet.kernel.plugins.PluginScope
import noria.NoriaContext
import noria.impl.RTenterScope
import noria.impl.RTexitScope
import noria.ui.components.list.ListItemOpts

internal class CommitPresentationContent(
  private val commit: GitCommitEntity,
  private val pluginScope: PluginScope,
  private val presentation: CommitNodePresentation,
  private val opts: ListItemOpts,
  private val commitViewOptions: CommitViewOptions,
  private val menuItems: List<MenuItem.Action>,
  private val index: Int,
  private val linear: List<Pair<GitCommitEntity, CommitNodePresentation>>
) : (NoriaContext) -> Unit {
  override fun invoke(parentScope: NoriaContext) {
    // Collects every LocalHistoryCommitMarker whose CommitHash equals this commit's oid wrapped in
    // GitHash; these are passed as restorePoints, and the lookup runs before the scope is entered.
    val commitMarkers = entities(LocalHistoryCommitMarker.CommitHash, GitHash(commit.id.oid))
    RTenterScope(parentScope, 46)
    // lastItem is true only when index equals linear.lastIndex, so with 5 entries only index 4
    // gets it; an empty list gives lastIndex -1, which no index matches.
    parentScope.LocalHistoryCommitPresentation(
      pluginScope = pluginScope,
      commit = commit,
      presentation = presentation,
      listItemOptions = opts,
      viewOptions = commitViewOptions,
      restorePoints = commitMarkers,
      menuItems = menuItems,
      lastItem = index == linear.lastIndex
    )
    RTexitScope(parentScope)
  }
}
