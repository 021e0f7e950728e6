/*
 * Creates the initial list state. A non-null selection also becomes the only selected key, and
 * null gives an empty set.
 */
package fleet.plugins.localHistory.frontend

import kotlinx.collections.immutable.persistentHashSetOf
import noria.ui.components.list.ListState

internal class LocalHistoryListState(private val selection: String?) : () -> ListState {
    override fun invoke(): ListState {
        return ListState(selection, selection?.let { persistentHashSetOf(it) } ?: persistentHashSetOf())
    }
}
