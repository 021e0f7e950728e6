// Stand-in for the editor's compose layouts (androidx.compose.foundation.layout): containers of the recording renderer; sizes are not laid out.
package androidx.compose.foundation.layout

import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import noria.Node
import noria.NoriaContext
import noria.Screen

interface RowScope : NoriaContext {
  fun Modifier.weight(weight: Float, fill: Boolean = true): Modifier = this
}

interface ColumnScope : NoriaContext

interface BoxScope : NoriaContext {
  fun Modifier.align(alignment: Alignment): Modifier = this

  fun Modifier.matchParentSize(): Modifier = this
}

object Arrangement {
  data class SpacedBy(val space: Dp, val alignment: Alignment?)

  fun spacedBy(space: Dp, alignment: Alignment? = null) = SpacedBy(space, alignment)
}

data class PaddingValues(val start: Dp = Dp(0f), val top: Dp = Dp(0f), val end: Dp = Dp(0f), val bottom: Dp = Dp(0f))

fun NoriaContext.Row(
  modifier: Modifier = Modifier,
  horizontalArrangement: Arrangement.SpacedBy? = null,
  verticalAlignment: Alignment? = null,
  propagateMinConstraints: Boolean = false,
  content: RowScope.() -> Unit,
) = Screen.emit(Node(Node.Kind.ROW, modifier = modifier)) { Screen.content() }

fun Row(
  modifier: Modifier = Modifier,
  horizontalArrangement: Arrangement.SpacedBy? = null,
  verticalAlignment: Alignment? = null,
  content: RowScope.() -> Unit,
) = Screen.Row(modifier, horizontalArrangement, verticalAlignment, content = content)

/**
 * Column emits a BOX node and ignores verticalArrangement here, while in Compose Column stacks its
 * children vertically.
 */
fun Column(modifier: Modifier = Modifier, verticalArrangement: Arrangement.SpacedBy? = null, content: ColumnScope.() -> Unit) =
  Screen.emit(Node(Node.Kind.BOX, modifier = modifier)) { Screen.content() }

fun Box(modifier: Modifier = Modifier, contentAlignment: Alignment? = null, content: BoxScope.() -> Unit) =
  Screen.emit(Node(Node.Kind.BOX, modifier = modifier)) { Screen.content() }

/**
 * Spacer emits no node here; the Compose Spacer is a layout taking up its modifier's space.
 */
fun NoriaContext.Spacer(modifier: Modifier) = Unit

fun Spacer(modifier: Modifier) = Screen.Spacer(modifier)

fun Modifier.padding(
  all: Dp? = null,
  horizontal: Dp? = null,
  vertical: Dp? = null,
  start: Dp? = null,
  top: Dp? = null,
  end: Dp? = null,
  bottom: Dp? = null,
): Modifier = this

fun Modifier.fillMaxSize(): Modifier = this

fun Modifier.fillMaxWidth(): Modifier = this

fun Modifier.width(width: Dp): Modifier = this

fun Modifier.height(height: Dp): Modifier = this

fun Modifier.heightIn(max: Dp): Modifier = this

fun Modifier.wrapContentWidth(alignment: Alignment): Modifier = this
