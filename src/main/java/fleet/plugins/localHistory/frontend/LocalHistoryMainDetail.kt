/*
 * Renders the detail pane for one local history snapshot by comparing it with the working copy.
 * The class serves as a function value that takes a Noria context, the selected commit entity and
 * an index it does not use. Each call registers a commit-changes side effect and looks up the
 * snapshot's changes. It then shows a loading row, an empty-state message or a deltas view. A
 * floating toolbar over the bottom shows the timestamp, plus a restore button or a current-version
 * label.
 */
package fleet.plugins.localHistory.frontend

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import fleet.compose.foundation.LaunchedBackgroundEffect
import fleet.compose.theme.theme
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.toolbar.FloatingToolbar
import fleet.compose.theme.components.toolbar.Separator
import fleet.compose.theme.components.toolbar.Text
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.keys.ThemeKeys
import fleet.diff.frontend.DeltasView
import fleet.diff.frontend.DeltasViewModel
import fleet.diff.frontend.asDeltasViewsState
import fleet.diff.frontend.patchEntry
import fleet.diff.frontend.path
import fleet.git.frontend.GitCommitEntity
import fleet.git.frontend.GitCommitListEntity
import fleet.git.frontend.GitDiffTarget
import fleet.git.frontend.findChanges
import fleet.git.frontend.loadDiffPair
import fleet.git.frontend.worktree
import fleet.git.protocol.timestamp
import fleet.kernel.plugins.PluginScope

import noria.NoriaContext
import noria.ui.components.list.ListModel
import noria.ui.components.list.listCursor

// Detail pane for the snapshot selected in the local history list.
internal class LocalHistoryMainDetail(
  private val list: GitCommitListEntity,
  private val pluginScope: PluginScope,
  private val tab: LocalHistoryTabEntity,
  private val customModel: ListModel<GitCommitEntity>,
) : (NoriaContext, GitCommitEntity, Any?) -> Unit {

  override fun invoke(mainDetail: NoriaContext, item: GitCommitEntity, index: Any?) {
    with(mainDetail) {
      val repo = list.repository
      // SideEffect runs the action after each successful composition of this pane, not during
      // composition itself.
      SideEffect(CommitChangesAction(repo, pluginScope, item))
      // The snapshot id is diffed against the working copy; a null result is treated as still
      // loading, not as an empty diff.
      val changes = findChanges(repo, repo.worktree, GitDiffTarget.WorkingCopy(item.id))


      Box {
        if (changes == null) {
          Row(Modifier.align(Alignment.Center)) {
            LoadingRowContent(this)
          }
        }
        else if (changes.changes.isEmpty()) {
          UiText("No changes found.\nThis snapshot is identical to the project state.",
                 textStyle = TextStyleKeys.medium,
                 modifier = Modifier.align(Alignment.Center).padding(
                   start = 12.dp,
                   top = 16.dp,
                 ))
        }
        else {
          // View state is derived from the plugin scope and this tab, so it is scoped to the tab
          // rather than to the selected snapshot.
          val state = asDeltasViewsState(pluginScope, tab)
          val deltasModel = DeltasViewModel(changes.changes, state)
          DeltasView(
            deltasModel = deltasModel,
            plaque = { delta, textColors ->
              localHistoryFilePlaque(delta, textColors)
            },
            patchEntry = { delta ->
              val pair = changes.contents[delta.path]
              if (pair == null) {
                // When the delta's path has no entry in changes.contents, a background load runs
                // inside the plugin scope and this entry yields null for now.
                LaunchedBackgroundEffect {
                  pluginScope.run {
                    val diffPair = repo.loadDiffPair(delta)
                    LocalHistoryPlugin.logger.debug { "LOADED DIFF PAIR FOR ${delta.path} - $diffPair" }
                  }
                }
                null
              }
              else {
                // Either side may be null; it is passed to patchEntry as a null editor.
                val (left, right, diff) = pair
                patchEntry(pluginScope,
                           left?.diffEditor,
                           right?.diffEditor,
                           diff)
              }
            }
          )
        }
        // Declared last and sized to the parent, this box layers the toolbar bottom-centre over
        // whichever content branch was shown.
        Box(Modifier.matchParentSize(),
            Alignment.BottomCenter) {
          customModel.listCursor()
          FloatingToolbar(Modifier.padding(bottom = 16.dp)) {
            // If meta is null, the safe call yields null and toString prints the text "null".
            Text(item.meta?.timestamp.toString(), color = theme[ThemeKeys.textPrimary])
            Separator()
            // Restore is offered only for a loaded, non-empty diff; the label appears both while
            // loading and when nothing differs.
            if (changes != null && changes.changes.isNotEmpty()) {
              RestoreActionButton(item)
            }
            else {
              CurrentVersionLabel()
            }
          }
        }
      }
    }
  }
}
