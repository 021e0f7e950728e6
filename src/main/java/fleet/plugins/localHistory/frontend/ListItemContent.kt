/*
 * Renders one history-list row by hand: invoke makes a show/hide state cell inside one scope,
 * then, inside a second scope, wraps the commit's popup content in a context-menu click modifier
 * whose click action gets that same cell. Each RTenterScope is closed by its RTexitScope before
 * the next one opens, and the two scopes use distinct fixed keys. RTclosure pairs
 * CommitPopupContent with an array of every value that the content captures.
 */
package fleet.plugins.localHistory.frontend

import androidx.compose.ui.Modifier
import fleet.compose.theme.components.MenuItem
import fleet.compose.theme.components.contextMenuClickableModifier
import fleet.git.frontend.CommitNodePresentation
import fleet.git.frontend.CommitViewOptions
import fleet.git.frontend.GitCommitEntity
import fleet.kernel.plugins.PluginScope
import noria.NoriaContext
import noria.impl.RTclosure
import noria.impl.RTenterScope
import noria.impl.RTexitScope
import noria.state
import noria.ui.components.list.ListItemOpts
import noria.ui.withModifier

/**
 * One row of the history list: a click target that opens the commit's context menu popup.
 */
internal class ListItemContent(
  private val menuItems: List<MenuItem.Action>,
  private val commit: GitCommitEntity,
  private val pluginScope: PluginScope,
  private val presentation: CommitNodePresentation,
  private val opts: ListItemOpts,
  private val commitViewOptions: CommitViewOptions,
  private val index: Int,
  private val linear: List<Pair<GitCommitEntity, CommitNodePresentation>>
) : (NoriaContext) -> Unit {
  override fun invoke(parentScope: NoriaContext) {
    RTenterScope(parentScope, 44)
    // showState is created in its own scope before the popup scope, so the click handler and the
    // popup share one cell.
    val showState = state(parentScope, ShowStateDefault)
    RTexitScope(parentScope)

    RTenterScope(parentScope, 48)
    // The closure's array lists the same nine values, in the same order, as CommitPopupContent's
    // arguments; a new argument has to be added to both.
    parentScope.withModifier(Modifier.contextMenuClickableModifier(
      onClick = CommitPointerShowAction(showState)
    ), RTclosure(arrayOf<Any?>(
      showState, menuItems, commit, pluginScope, presentation, opts, commitViewOptions,
      index, linear
    ), CommitPopupContent(
      showState, menuItems, commit, pluginScope, presentation, opts, commitViewOptions,
      index, linear
    )) as (NoriaContext) -> Unit)
    RTexitScope(parentScope)
  }
}
