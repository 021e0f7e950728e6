// Stand-in for the editor's diff view (fleet.diff.frontend): each changed file as its plaque, then its patch as text.
package fleet.diff.frontend

import androidx.compose.ui.graphics.Color
import com.jetbrains.rhizomedb.Entity
import fleet.compose.theme.components.Icon
import fleet.compose.theme.components.UiText
import fleet.frontend.icons.IconKeys
import fleet.git.frontend.GitDelta
import fleet.git.frontend.GitWorktree
import fleet.kernel.plugins.PluginScope
import noria.Node
import noria.NoriaContext
import noria.Screen

/** An entity that keeps the state of a diff view. */
interface DeltasViewStateEntity : Entity

data class DeltasViewsState(val entity: DeltasViewStateEntity)

fun asDeltasViewsState(pluginScope: PluginScope, entity: DeltasViewStateEntity) = DeltasViewsState(entity)

class DeltasViewModel(val deltas: List<GitDelta>, val state: DeltasViewsState)

data class DeltaPlaqueTextColors(val main: Color, val parent: Color)

/** The lines of one file's patch. */
class PatchEntry(val lines: List<String>)

/** The path shown for a delta: where the file is now, or where it was when it is gone. */
val GitDelta.path: String get() = after ?: before!!

fun patchEntry(pluginScope: PluginScope, left: String?, right: String?, diff: String) =
  PatchEntry(diff.lines().dropWhile { !it.startsWith("@@") }.filter { it.isNotEmpty() })

fun NoriaContext.DeltasView(
  deltasModel: DeltasViewModel,
  plaque: NoriaContext.(GitDelta, DeltaPlaqueTextColors) -> Unit,
  patchEntry: NoriaContext.(GitDelta) -> PatchEntry?,
) {
  val colors = DeltaPlaqueTextColors(Color(0.1f, 0.1f, 0.12f), Color(0.45f, 0.45f, 0.5f))
  for (delta in deltasModel.deltas) {
    Screen.emit(Node(Node.Kind.BOX), "delta:${delta.path}") {
      plaque(delta, colors)
      patchEntry(delta)?.lines?.forEach { UiText(text = "  $it") }
    }
  }
}

/** The file's path after its icon. */
fun FileWithIcon(delta: GitDelta, worktree: GitWorktree, colors: DeltaPlaqueTextColors) {
  Icon(IconKeys.file)
  UiText(text = if (delta.before != null && delta.after != null && delta.before != delta.after) "${delta.before} -> ${delta.after}" else delta.path)
}
