/*
 * Renders one commit row inside a closeable popup. CommitPresentationContent draws the row and
 * CommitMenuContent draws the popup's menu actions. Whether the popup is visible follows
 * showState, the flag that CommitPointerShowAction sets to true.
 */
package fleet.plugins.localHistory.frontend

import fleet.compose.theme.components.MenuItem
import fleet.git.frontend.CommitNodePresentation
import fleet.git.frontend.CommitViewOptions
import fleet.git.frontend.GitCommitEntity
import fleet.kernel.plugins.PluginScope
import noria.NoriaContext
import noria.StateCell
import noria.impl.RTclosure
import noria.impl.RTenterScope
import noria.impl.RTexitScope
import noria.ui.components.withCloseablePopup
import noria.ui.components.list.ListItemOpts

internal class CommitPopupContent(
  private val showState: StateCell<Boolean>,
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
    // The scope opened here is paired with the RTexitScope call at the end of invoke, and both use
    // parentScope, so anything added in between renders inside it.
    RTenterScope(parentScope, 47)
    // Each RTclosure call takes an array of the values the lambda captures along with the function
    // object, then is cast back to a plain context function; the captured array lists the same
    // values, in the same order, as the constructor arguments.
    withCloseablePopup(
      parentScope = parentScope,
      showState = showState,
      popupContent = RTclosure(arrayOf<Any?>(menuItems), CommitMenuContent(menuItems)) as (NoriaContext) -> Unit,
      content = RTclosure(
        arrayOf<Any?>(commit, pluginScope, presentation, opts, commitViewOptions,
                      menuItems, index, linear),
        CommitPresentationContent(commit, pluginScope, presentation, opts,
                                  commitViewOptions, menuItems, index, linear)) as (NoriaContext) -> Unit
    )
    RTexitScope(parentScope)
  }
}
