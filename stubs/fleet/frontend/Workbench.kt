// Stand-in for the editor's workbench (fleet.frontend): draws the window's view and its dialogs with the recording renderer,
// and takes the clicks and selections that a person would make.
package fleet.frontend

import com.jetbrains.rhizomedb.DB
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.impl.EntityTypeProvider
import fleet.common.fs.SharedWorkspaceRootEntity
import fleet.frontend.layout.DialogEntity
import fleet.frontend.layout.WindowEntity
import fleet.frontend.layout.lastFocusedWindow
import fleet.frontend.navigation.ViewEntity
import fleet.frontend.navigation.ViewType
import fleet.git.frontend.GitBranchEntity
import fleet.git.frontend.GitBranchesState
import fleet.git.frontend.GitCommitEntity
import fleet.git.frontend.GitCommitListEntity
import fleet.git.frontend.GitRevisionChanges
import fleet.git.frontend.RepositoryEntity
import fleet.kernel.HostLoop
import fleet.kernel.plugins.PluginScope
import noria.Node
import noria.Screen

/** The entity types of the host itself. */
object HostEntityTypeProvider : EntityTypeProvider {
  override fun getEntityTypes(): List<EntityType<*>> = listOf(
    WindowEntity, ViewEntity, DialogEntity, SharedWorkspaceRootEntity, RepositoryEntity, GitBranchesState, GitBranchEntity,
    GitCommitEntity, GitCommitListEntity, GitRevisionChanges,
  )
}

object Workbench {
  internal val views = HashMap<String, ViewType<*, *>>()
  internal val dialogs = HashMap<String, DialogRenderer<*>>()
  internal var drawing: PluginScope? = null
  private var tree = Node(Node.Kind.BOX)

  /** Starts a new host, with nothing of an earlier one: its entity types and one window. */
  fun boot() {
    HostLoop.stop()
    Screen.clear()
    views.clear()
    dialogs.clear()
    DB.clear()
    DB.register(HostEntityTypeProvider)
    DB.change { new(WindowEntity) {} }
  }

  private fun <T> drawn(scope: PluginScope, name: String, label: String, content: () -> T) {
    drawing = scope
    try {
      Screen.emit(Node(Node.Kind.SECTION, label), name) { content() }
    } finally {
      drawing = null
    }
  }

  /** One render pass of the window: its active view, then each open dialog that a renderer is registered for. */
  @Suppress("UNCHECKED_CAST")
  fun render(): String {
    tree = Screen.render {
      (lastFocusedWindow().activeView as ViewEntity?)?.let { view ->
        val type = views.getValue(view.typeId) as ViewType<Any, Entity>
        drawn(type.pluginScope, "view${view.eid}", "view ${type.title}") { type.content(Screen, view.tab) }
      }
      for (dialog in DialogEntity.all()) {
        val renderer = dialogs[dialog.key] as DialogRenderer<Entity>? ?: continue
        drawn(renderer.pluginScope, "dialog${dialog.eid}", "dialog") { renderer.render(dialog as DialogEntity<Entity>, Screen) }
      }
    }
    return buildString { tree.print(this) }
  }

  /** Runs all pending work and draws again until the screen stays the same; answers it. */
  fun settle(): String {
    var last: String? = null
    repeat(50) {
      HostLoop.drain()
      val now = render()
      HostLoop.drain()
      if (now == last) return now
      last = now
    }
    error("the screen does not settle:\n$last")
  }

  /** Selects list row [n], counted from 1. */
  fun select(n: Int) = row(n).onSelect!!()

  /** Right-clicks list row [n], counted from 1. */
  fun menu(n: Int) = checkNotNull(row(n).all().firstNotNullOfOrNull { it.onContextMenu }) { "row $n has no menu" }()

  /** Clicks the first enabled node labelled [label]. */
  fun click(label: String) =
    checkNotNull(tree.all().firstOrNull { it.label == label && it.enabled && it.onClick != null }) { "nothing to click labelled $label" }.onClick!!()

  private fun row(n: Int) = tree.all().filter { it.onSelect != null }.elementAtOrNull(n - 1) ?: error("there is no row $n")
}
