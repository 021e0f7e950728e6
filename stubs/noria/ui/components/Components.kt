// Stand-in for the editor's UI components (noria.ui.components): popups, headers, scrolling and the list beside its detail.
package noria.ui.components

import androidx.compose.ui.Modifier
import fleet.frontend.icons.IconKey
import noria.Node
import noria.NoriaContext
import noria.Screen
import noria.StateCell
import noria.set
import noria.state
import noria.ui.components.list.ListModel
import noria.ui.components.split.SplitDirection
import noria.ui.components.split.SplitViewOptions
import noria.ui.components.split.StretchPolicy
import noria.ui.core.FadeOptions
import noria.ui.core.ScrollDirection

enum class DialogFocusPolicy { MODAL }

/** Draws [content], and the popup [popupContent] while [showState] holds true. */
fun withCloseablePopup(
  parentScope: NoriaContext,
  showState: StateCell<Boolean>,
  popupContent: (NoriaContext) -> Unit,
  content: (NoriaContext) -> Unit,
) {
  content(parentScope)
  if (showState.read()) Screen.popup({ showState.set(false) }) { popupContent(parentScope) }
}

/** A button showing [icon] that opens and closes the popup [popup]. */
fun NoriaContext.iconPopupButton(icon: IconKey, modifier: Modifier, popup: NoriaContext.() -> Unit) {
  val open = state { false }
  Screen.leaf(Node(Node.Kind.BUTTON, icon.name, modifier).apply { onClick = { open.update { !it } } })
  if (open.read()) Screen.popup({ open.set(false) }) { popup() }
}

fun NoriaContext.HeaderLayout(header: (NoriaContext) -> Unit, content: NoriaContext.() -> Unit) {
  header(this)
  content()
}

fun scroll(direction: ScrollDirection, fadeOptions: FadeOptions, content: NoriaContext.() -> Unit) =
  Screen.emit(Node(Node.Kind.BOX)) { Screen.content() }

/** The list of [state] beside the detail of its cursor's item, or [emptyDetail] when no item is at the cursor. */
fun <T> NoriaContext.MainDetail(
  state: ListModel<T>,
  direction: SplitDirection,
  stretchPolicy: StretchPolicy,
  options: SplitViewOptions,
  emptyDetail: NoriaContext.() -> Unit,
  detail: NoriaContext.(T, Any?) -> Unit,
) {
  val chosen = state.draw()
  Screen.emit(Node(Node.Kind.SECTION, "detail")) {
    if (chosen == null) emptyDetail() else detail(chosen.first, chosen.second)
  }
}
