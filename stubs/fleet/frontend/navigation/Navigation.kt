// Stand-in for the editor's navigation (fleet.frontend.navigation): views registered by type id, opened in a window.
package fleet.frontend.navigation

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import fleet.frontend.Workbench
import fleet.frontend.layout.LayoutEntity
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.WindowEntity
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.PluginScope
import fleet.navigation.common.api.ViewTypeId
import noria.NoriaContext

/** An open view: its type and the tab entity that holds its state. */
data class ViewEntity(override val eid: EID) : LayoutEntity {
  companion object : EntityType<ViewEntity>(::ViewEntity) {
    val windowAttr = requiredRef<WindowEntity>("window")
    val typeIdAttr = requiredTransient<String>("typeId")
    val tabAttr = requiredRef<Entity>("tab")
  }

  val window by windowAttr
  val typeId by typeIdAttr
  val tab by tabAttr
}

class ViewType<L : Any, T : Entity>(
  val title: String,
  val pluginScope: PluginScope,
  val createTab: ChangeScope.() -> T,
  val onNavigate: ChangeScope.(T, L) -> Unit,
  val content: NoriaContext.(T) -> Unit,
)

/**
 * Registers the view for [typeId]: [createTab] makes the state of a newly opened one, [onNavigate] takes each location
 * navigated to, and [content] draws it.
 */
fun <L : Any, T : Entity> ContributionScope.view(
  typeId: ViewTypeId<L>,
  title: String,
  createTab: ChangeScope.() -> T,
  onNavigate: ChangeScope.(T, L) -> Unit,
  content: NoriaContext.(T) -> Unit,
) {
  Workbench.views[typeId.id] = ViewType(title, pluginScope, createTab, onNavigate, content)
}

/** Opens the view of [typeId] in the window, or brings forward the one open there, and hands it [location]. */
@Suppress("UNCHECKED_CAST")
suspend fun <L : Any> navigate(typeId: ViewTypeId<L>, location: L, opts: ShowOpts) {
  val type = checkNotNull(Workbench.views[typeId.id]) { "no view is registered for ${typeId.id}" } as ViewType<L, Entity>
  change {
    val view = ViewEntity.all().firstOrNull { it.window == opts.windowEntity && it.typeId == typeId.id }
      ?: new(ViewEntity) {
        it[ViewEntity.windowAttr] = opts.windowEntity
        it[ViewEntity.typeIdAttr] = typeId.id
        it[ViewEntity.tabAttr] = type.createTab(this)
      }
    opts.windowEntity[WindowEntity.activeViewAttr] = view
    type.onNavigate(this, view.tab, location)
  }
}

/** The view that shows this tab. */
fun Entity.viewEntity(): LayoutEntity = ViewEntity.all().first { it.tab.eid == eid }
