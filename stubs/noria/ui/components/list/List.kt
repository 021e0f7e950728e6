// Stand-in for the editor's lists (noria.ui.components.list): every row is drawn, with its selection.
package noria.ui.components.list

import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import fleet.compose.theme.components.ItemCellColors
import kotlinx.collections.immutable.PersistentSet
import kotlinx.collections.immutable.persistentHashSetOf
import noria.ClosureContext
import noria.Node
import noria.NoriaContext
import noria.Screen
import noria.StateCell
import noria.model.components.ListScrollCommand
import noria.ui.core.FadeOptions

data class ListState(val cursor: Any?, val selection: PersistentSet<Any>, val scrollCommand: ListScrollCommand? = null)

data class ListItemOpts(val selected: Boolean, val hasSelectionAbove: Boolean, val hasSelectionBelow: Boolean)

class ListItem<T>(val key: Any, val model: T, val content: NoriaContext.(ListItemOpts) -> Unit)

data class ListViewOptions(
  val horizontal: Boolean,
  val multiSelection: Boolean,
  val keepSelectionVisible: Boolean,
  val selectOnFocus: Boolean,
  val scrollToSelection: Boolean,
  val alwaysFillMaxSize: Boolean,
  val fadeOptions: FadeOptions,
  val itemSpacing: Dp,
)

class ListModel<T>(
  val size: Int,
  val state: StateCell<ListState>,
  val options: ListViewOptions,
  private val item: ClosureContext.(Int) -> ListItem<T>,
) {
  /** Draws the rows, numbered from 1, and answers the item at the cursor with its index. */
  internal fun draw(): Pair<T, Int>? {
    val items = List(size) { Screen.item(it) }
    val current = state.read()
    val selected = items.map { it.key in current.selection }
    Screen.emit(Node(Node.Kind.SECTION, "list")) {
      items.forEachIndexed { i, item ->
        val row = Node(Node.Kind.SECTION, "row ${i + 1}" + if (selected[i]) " (selected)" else "")
        row.onSelect = { state.update { it.copy(cursor = item.key, selection = persistentHashSetOf(item.key)) } }
        Screen.emit(row, "item:${item.key}") {
          Screen.(item.content)(ListItemOpts(selected[i], selected.getOrElse(i - 1) { false }, selected.getOrElse(i + 1) { false }))
        }
      }
    }
    val index = items.indexOfFirst { it.key == current.cursor }
    return if (index < 0) null else items[index].model to index
  }
}

fun <T> listModel(size: Int, state: StateCell<ListState>, options: ListViewOptions, item: ClosureContext.(Int) -> ListItem<T>) =
  ListModel(size, state, options, item)

/** Moves the cursor by keyboard; the recording renderer has no keyboard, so rows are chosen with their select. */
fun <T> ListModel<T>.listCursor() = Unit

fun defaultListItemSpacing(): Dp = 2.dp

fun defaultListCellModifier(colors: ItemCellColors, cornerRadius: Dp, hasSelectionAbove: Boolean, hasSelectionBelow: Boolean): Modifier = Modifier
