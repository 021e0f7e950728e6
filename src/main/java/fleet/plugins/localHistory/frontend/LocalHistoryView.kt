/*
 * Renders a local-history panel: a list of snapshot commits beside a detail pane, plus toolbar
 * controls for restoring a version. LocalHistoryView reads the commit list entity, wraps it in a
 * LocalHistoryCustomModel and hands it to a MainDetail split. localHistoryModel starts a loading
 * effect and gives it the receiving side of a Unit channel. The sending side becomes the list's
 * fetch callback. localHistoryCommitListModel then filters the snapshots, keeps durable list state
 * and applies navigation commands. Each row draws a graph node and the commit message with the
 * local-history prefix removed.
 */
package fleet.plugins.localHistory.frontend

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.jetbrains.rhizomedb.exists
import fleet.compose.theme.ai.aiLargeButtonStyle
import fleet.compose.theme.components.Button
import fleet.compose.theme.components.MenuItem
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.itemCellColors
import fleet.compose.theme.components.modifiers.tooltip
import fleet.compose.theme.components.toolbar.LargeToolbarScope
import fleet.compose.theme.getTheme
import fleet.compose.theme.keys.ThemeKeys
import fleet.diff.frontend.DeltaPlaqueTextColors
import fleet.frontend.FilesKeyboardNavigation
import fleet.frontend.FleetFrontendSettingsKeys
import fleet.frontend.icons.IconKeys
import fleet.frontend.layout.LayoutEntity
import fleet.frontend.localPluginScope
import fleet.frontend.settings.queryFrontendSettings
import fleet.frontend.ui.db.durableState
import fleet.git.frontend.CommitNodeOrder
import fleet.git.frontend.CommitNodePresentation
import fleet.git.frontend.CommitViewOptions
import fleet.git.frontend.GitCommitEntity
import fleet.git.frontend.GitCommitListEntity
import fleet.git.frontend.GitDelta
import fleet.git.frontend.graphNode
import fleet.git.protocol.message
import fleet.kernel.plugins.PluginScope
import fleet.kernel.saga
import fleet.util.channels.channels
import kotlinx.collections.immutable.persistentHashSetOf
import noria.NoriaContext
import noria.memo
import noria.sideEffect
import noria.model.components.ListScrollCommand
import noria.ui.components.MainDetail
import noria.ui.components.list.ListItemOpts
import noria.ui.components.list.ListModel
import noria.ui.components.list.ListState
import noria.ui.components.list.ListViewOptions
import noria.ui.components.list.defaultListCellModifier
import noria.ui.components.list.defaultListItemSpacing
import noria.ui.components.list.listModel
import noria.ui.components.split.SplitDirection
import noria.ui.components.split.SplitPart
import noria.ui.components.split.StretchPolicy
import noria.ui.components.split.toolSplitViewOptions
import noria.ui.core.ActionContextCollector
import noria.ui.core.FadeOptions
import noria.ui.core.actionContextCollector
import noria.ui.core.boundary

@Composable
fun NoriaContext.LocalHistoryView(tab: LocalHistoryTabEntity) {
    val scope = getCurrent(localPluginScope)
    val commits = LocalHistoryCommitList.singleOrNull()?.list
    // When no commit list is available, a fixed message is shown and the function returns before
    // any model or split is built.
    if (commits == null) {
        UiText(
            text = "No commits found",
            modifier = Modifier.padding(start = 20.dp, top = 20.dp)
        )
        return
    }

    // The same model object is passed as the split's state and into the detail builder, so both
    // sides of the split work from one list model.
    val commitListModel = memo(LocalHistoryCustomModel(scope, tab, commits))
    val direction = SplitDirection.HORIZONTAL
    MainDetailContent(this) {
        // The first part, the commit list, is the preserved part, with both size arguments at 250
        // dp and snapping disabled. emptyDetail draws nothing.
        MainDetail(
            state = commitListModel,
            direction = direction,
            stretchPolicy = StretchPolicy.PartPreserve(
                SplitPart.FIRST,
                250.dp,
                250.dp,
                StretchPolicy.Snap.Disabled,
            ),
            options = toolSplitViewOptions(direction),
            emptyDetail = { },
            detail = LocalHistoryMainDetail(commits, scope, tab, commitListModel),
        )
    }
}

@Composable
internal fun LargeToolbarScope.RestoreActionButton(commit: GitCommitEntity) {
    val pluginScope = getCurrent(localPluginScope)
    val style = aiLargeButtonStyle()
    Button(
        text = "Restore This Version",
        style = style,
        enabled = true,
    ) {
        // The click only launches RestoreCommitAction as a saga in the plugin scope, so the
        // restore work runs outside the composition.
        pluginScope.saga(RestoreCommitAction(commit, pluginScope))
    }
}

@Composable
internal fun LargeToolbarScope.CurrentVersionLabel() {
    // The text uses the disabled ghost-button text colour and has no click handler.
    UiText(
        text = "Current Version",
        color = getTheme()[ThemeKeys.GhostButtonOffTextDisabled],
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 6.dp),
    )
}

@Composable
internal fun NoriaContext.localHistoryFilePlaque(delta: GitDelta, colors: DeltaPlaqueTextColors) {
    // LocalHistoryFilePlaqueRow returns a content lambda, which is invoked with the Row's scope so
    // its children are laid out with 12 dp gaps.
    boundary {
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            LocalHistoryFilePlaqueRow(delta, colors)(this)
        }
    }
}

@Composable
internal fun NoriaContext.localHistoryModel(
    scope: PluginScope,
    parent: LayoutEntity,
    commits: GitCommitListEntity,
    navigationCommand: Pair<Long, LocalHistoryLocation>?,
): ListModel<GitCommitEntity> {
    // remember keeps one channel pair across recompositions. Without it, each recomposition would
    // create a new pair, and fetch requests would go to a channel the running effect does not
    // read.
    val (channel, events) = remember { channels<Unit>() }
    val ref = commits.refOrHead()
    // The effect restarts whenever the repository, the ref, the ref's current commit or any of the
    // three filters changes. Because ref.commit() is a key, a new commit on the ref reloads the
    // list.
    LaunchedEffect(commits.repository, ref, ref.commit(), commits.pathFilter, commits.authorFilter, commits.textFilter,
        block = LocalHistoryModelEffect(commits, ref, events))

    // Only a TargetHash location yields a target commit. Any other location kind, or no command at
    // all, leaves targetCommit null.
    val targetCommit = navigationCommand?.second?.let {
        (it as? LocalHistoryLocation.TargetHash)?.hash
    }

    val commitViewOptions = CommitViewOptions(getTheme()[ThemeKeys.TextTertiary], true)

    // The selection prefers the navigation target and falls back to the list's commit hint. For
    // example, with no command and a hint whose oid is "abc", "abc" is selected. With neither, the
    // selection is null.
    return localHistoryCommitListModel(
        pluginScope = scope,
        parent = parent,
        commits = commits,
        commitViewOptions = commitViewOptions,
        selection = targetCommit?.sha ?: commits.commitHint?.oid?.oid,
        navigationCommand = navigationCommand,
        fetch = TrySendAction(channel),
    )
}

@Composable
private fun NoriaContext.localHistoryCommitListModel(
    pluginScope: PluginScope,
    parent: LayoutEntity,
    commits: GitCommitListEntity,
    commitViewOptions: CommitViewOptions,
    selection: String? = null,
    navigationCommand: Pair<Long, LocalHistoryLocation>?,
    fetch: () -> Unit,
): ListModel<GitCommitEntity> {
    // Only commits written by local history are listed
    val snapshots = commits.presentation.result
        .filter { it.first.exists() }
        .filter { it.first.meta?.message?.startsWith("[fleet-local-history] ") == true }
    // List state is stored under the commit list entity and a fixed key, and
    // LocalHistoryListState(selection) supplies its starting value.
    val listState = durableState(commits, "commitsListState", LocalHistoryListState(selection))
    // The side effect is keyed on the whole pair. A command with a different Long is applied again
    // even when its location is unchanged.
    sideEffect(navigationCommand, CommitListNavigationAction(navigationCommand, listState))
    // Selection follows focus only when the files keyboard-navigation setting equals Select. Any
    // other value leaves selectOnFocus false.
    val selectOnFocus = queryFrontendSettings(FleetFrontendSettingsKeys.filesKeyboardNavigation) == FilesKeyboardNavigation.Select
    val itemSpacing = defaultListItemSpacing()
    // The item count comes from the filtered snapshots, and the item builder receives that same
    // filtered list, so indexes line up between the two.
    return listModel(
        snapshots.size,
        listState,
        ListViewOptions(
            horizontal = false,
            multiSelection = false,
            keepSelectionVisible = true,
            selectOnFocus = selectOnFocus,
            scrollToSelection = true,
            alwaysFillMaxSize = false,
            fadeOptions = FadeOptions(
                getTheme()[ThemeKeys.IslandBackground],
                PaddingValues(bottom = 16.dp)
            ),
            itemSpacing = itemSpacing,
        ),
        LocalHistoryCommitListItem(snapshots, fetch, pluginScope, commitViewOptions),
    )
}

@Composable
internal fun NoriaContext.LocalHistoryCommitPresentation(
    pluginScope: PluginScope,
    commit: GitCommitEntity,
    presentation: CommitNodePresentation,
    listItemOptions: ListItemOpts,
    viewOptions: CommitViewOptions,
    restorePoints: Set<LocalHistoryCommitMarker>,
    menuItems: List<MenuItem.Action>,
    lastItem: Boolean,
) {
    // Cell colours are derived from the item options, so the row's look follows the list's
    // per-item state.
    val cellColors = itemCellColors(listItemOptions)
    // The neighbouring-selection flags are passed to the cell modifier so the cell's shape can
    // take adjacent selected rows into account.
    Row(
        modifier = defaultListCellModifier(
            colors = cellColors,
            cornerRadius = 6.dp,
            hasSelectionAbove = listItemOptions.hasSelectionAbove,
            hasSelectionBelow = listItemOptions.hasSelectionBelow,
        ).fillMaxSize(),
        verticalAlignment = Alignment.CenterVertically,
        propagateMinConstraints = true,
    ) {
        // For the last row the node order is forced to Last, whatever order the presentation
        // carries. The chat icon appears only when the commit has at least one restore point.
        graphNode(
            presentation = if (lastItem) presentation.copy(order = CommitNodeOrder.Last) else presentation,
            nodeColor = viewOptions.color,
            icon = if (restorePoints.isNotEmpty()) IconKeys.Air.Chat else null,
        )

        Spacer(Modifier.width(7.dp))

        val meta = commit.meta
        if (meta != null) {
            // The message is trimmed before the prefix is removed. For example,
            // "[fleet-local-history] Edit a.kt\n" becomes "Edit a.kt". The same shortened text is
            // used for both the tooltip and the column.
            val commitMessage = meta.message.trim().removePrefix("[fleet-local-history] ")
            // One collector is remembered per row and attached to the column, so the column's
            // action context is gathered into a single stable object.
            val actionContextCollector = remember { ActionContextCollector() }
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(vertical = 6.dp)
                    .tooltip(text = commitMessage)
                    .actionContextCollector(actionContextCollector),
            ) {
                // CommitColumnContent returns a content lambda, which is invoked with the Column's
                // scope together with the row's colours and menu items.
                CommitColumnContent(
                    message = commitMessage,
                    colors = cellColors,
                    menuItems = menuItems,
                    meta = meta,
                )(this)
            }
        } else {
            // A commit without metadata has no message, so its raw oid string is shown in the
            // cell's text colour instead.
            UiText(text = commit.id.oid, color = cellColors.text)
        }
    }
}

// Selects and focuses the given commit and scrolls to it
internal fun ListState.select(hash: GitHash): ListState = copy(
    hash.sha,
    persistentHashSetOf(hash.sha),
    ListScrollCommand(
        hash.sha,
        scrollCommand?.xKind,
        scrollCommand?.yKind,
        (scrollCommand?.timestamp ?: -1L) + 1L,
        false,
    ),
)
