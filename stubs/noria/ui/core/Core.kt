// Stand-in for the editor's UI core (noria.ui.core): boundaries, scrolling options and action context collection.
package noria.ui.core

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import noria.NoriaContext
import noria.Screen

data class FadeOptions(val color: Color, val padding: PaddingValues)

enum class ScrollDirection { VERTICAL }

/** Collects the action context of the UI under it; the recording renderer runs no actions by context. */
class ActionContextCollector

fun Modifier.actionContextCollector(collector: ActionContextCollector): Modifier = this

/** Draws [content] in a group of its own. */
fun NoriaContext.boundary(content: NoriaContext.() -> Unit) {
  Screen.enter("boundary")
  try {
    content()
  } finally {
    Screen.exit()
  }
}
