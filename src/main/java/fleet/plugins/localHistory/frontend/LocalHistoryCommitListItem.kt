/*
 * Builds each row of the local history commit list from the shared linear list, pairing a commit
 * with its node presentation. Scrolling the last loaded row into view asks for more history
 * through fetch. Each row also has a menu action that restores its commit in a saga on the plugin
 * scope.
 */
package fleet.plugins.localHistory.frontend

import fleet.compose.theme.components.MenuItem
import fleet.frontend.ui.components.isVisible
import fleet.git.frontend.CommitNodeOrder
import fleet.git.frontend.CommitNodePresentation
import fleet.git.frontend.CommitViewOptions
import fleet.git.frontend.GitCommitEntity
import fleet.kernel.plugins.PluginScope
import fleet.kernel.saga
import noria.ClosureContext
import noria.memo
import noria.state
import noria.ui.components.list.ListItem

internal class LocalHistoryCommitListItem(
    private val linear: List<Pair<GitCommitEntity, CommitNodePresentation>>,
    private val fetch: () -> Unit,
    private val pluginScope: PluginScope,
    private val commitViewOptions: CommitViewOptions,
) : (ClosureContext, Int) -> ListItem<GitCommitEntity> {
    override fun invoke(
        context: ClosureContext,
        index: Int,
    ): ListItem<GitCommitEntity> {
        val (commit, commitNodePresentation) = linear[index]

        return ListItem<GitCommitEntity>(
            key = commit.id.oid,
            model = commit,
            content = { opts ->
                // Only the last loaded item triggers fetching more history, unless the end is reached
                val shouldFetch =
                    memo {
                        // Example: with five loaded entries, only index 4 satisfies size == index
                        // + 1.
                        val isLast = linear.size == (index + 1)
                        // A node of kind Last marks the end of history, so even the final entry
                        // requests nothing more.
                        isLast && commitNodePresentation.kind != CommitNodeOrder.Last
                    }
                val fetching = state(FetchingDefault)
                val onVisibilityChange: (Boolean) -> Unit = { visible ->
                    if (visible) {
                        // Setting fetching first removes the visibility callback on the next
                        // composition, so repeated visibility events don't call fetch again for
                        // this row.
                        fetching.update { true }
                        fetch()
                    }
                }
                val menuItems =
                    listOf(
                        MenuItem.Action(
                            text = "Restore This Version...",
                            onClick = {
                                pluginScope.saga {
                                    // The restore runs inside a saga launched on the plugin scope,
                                    // not directly in the click handler.
                                    commit.restore(pluginScope)
                                }
                            },
                        ),
                    )
                isVisible(onVisibilityChange = if (shouldFetch && !fetching.read()) onVisibilityChange else null) {
                    ListItemContent(
                        menuItems = menuItems,
                        commit = commit,
                        pluginScope = pluginScope,
                        presentation = commitNodePresentation,
                        opts = opts,
                        commitViewOptions = commitViewOptions,
                        index = index,
                        linear = linear,
                    )(this)
                }
            },
        )
    }
}
