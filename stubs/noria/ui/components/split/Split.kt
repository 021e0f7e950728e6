// Stand-in for the editor's split views (noria.ui.components.split): the recording renderer draws the parts one after the other.
package noria.ui.components.split

import androidx.compose.ui.unit.Dp

enum class SplitDirection { HORIZONTAL }

enum class SplitPart { FIRST }

sealed class StretchPolicy {
  data class PartPreserve(val part: SplitPart, val size: Dp, val minSize: Dp, val snap: Snap) : StretchPolicy()

  enum class Snap { Disabled }
}

data class SplitViewOptions(val direction: SplitDirection)

fun toolSplitViewOptions(direction: SplitDirection) = SplitViewOptions(direction)
