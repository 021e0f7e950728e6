// Stand-in for the editor's themed components (fleet.compose.theme.components): nodes of the recording renderer.
package fleet.compose.theme.components

import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.text.AnnotatedString
import fleet.compose.theme.keys.TextStyleKey
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.text.NoriaParagraphStyle
import fleet.frontend.icons.IconKey
import noria.Node
import noria.NoriaContext
import noria.Screen
import noria.ui.components.list.ListItemOpts

/**
 * This stub records only the text and ignores color, style, textStyle and paragraphStyle, unlike
 * the editor's UiText, which draws the text with them.
 */
fun NoriaContext.UiText(
  text: String? = null,
  annotatedString: AnnotatedString? = null,
  color: Color? = null,
  style: TextStyleKey? = null,
  textStyle: TextStyleKey? = null,
  paragraphStyle: NoriaParagraphStyle? = null,
  modifier: Modifier = Modifier,
) = Screen.leaf(Node(Node.Kind.TEXT, text ?: annotatedString?.text.orEmpty(), modifier))

fun UiText(
  text: String? = null,
  annotatedString: AnnotatedString? = null,
  color: Color? = null,
  style: TextStyleKey? = null,
  textStyle: TextStyleKey? = null,
  paragraphStyle: NoriaParagraphStyle? = null,
  modifier: Modifier = Modifier,
) = Screen.UiText(text, annotatedString, color, style, textStyle, paragraphStyle, modifier)

fun NoriaContext.Icon(icon: IconKey, modifier: Modifier = Modifier) = Screen.leaf(Node(Node.Kind.ICON, icon.name, modifier))

fun Icon(icon: IconKey, modifier: Modifier = Modifier) = Screen.Icon(icon, modifier)

data class ButtonStyle(val name: String)

/**
 * This stub ignores style, unlike the editor's Button, which is drawn in the given style.
 */
fun Button(text: String, style: ButtonStyle? = null, enabled: Boolean = true, onClick: () -> Unit) =
  Screen.leaf(Node(Node.Kind.BUTTON, text).also { it.enabled = enabled; it.onClick = onClick })

/** A button for a destructive action; once [confirmed] it shows [confirmedText] and takes no more clicks. */
fun DangerousButton(text: String, enabled: Boolean, confirmed: Boolean, confirmedText: String, onClick: () -> Unit) =
  Button(if (confirmed) confirmedText else text, enabled = enabled && !confirmed, onClick = onClick)

sealed class MenuItem {
  class Action(val text: String, val onClick: () -> Unit) : MenuItem()
}

/** The actions as buttons; choosing one also closes the popup that holds the menu. */
fun Menu(context: NoriaContext, items: List<MenuItem.Action>) {
  val close = Screen.closeCurrentPopup
  items.forEach { item -> Button(item.text) { item.onClick(); close?.invoke() } }
}

class ContextMenuClick(val onClick: (PointerInputChange) -> Unit)

/** Runs [onClick] on a right click of what this modifies. */
fun Modifier.contextMenuClickableModifier(onClick: (PointerInputChange) -> Unit): Modifier = then(ContextMenuClick(onClick))

data class ItemCellColors(val text: Color, val secondaryText: Color)

fun itemCellColors(opts: ListItemOpts) =
  if (opts.selected) ItemCellColors(Color(1f, 1f, 1f), Color(0.85f, 0.88f, 1f))
  else ItemCellColors(ThemeKeys.textPrimary.color, ThemeKeys.textSecondary.color)
