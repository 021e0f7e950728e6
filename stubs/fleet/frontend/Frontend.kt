// Stand-in for the editor's frontend (fleet.frontend): the plug-in scope of what is drawn, dialog renderers, status icons and settings.
package fleet.frontend

import androidx.compose.runtime.CompositionLocal
import com.jetbrains.rhizomedb.Entity
import fleet.frontend.icons.IconKey
import fleet.frontend.layout.DialogEntity
import fleet.frontend.layout.DialogKey
import fleet.git.frontend.VcsStatus
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.PluginScope
import noria.NoriaContext

val LocalPluginScope: CompositionLocal<PluginScope> = CompositionLocal { checkNotNull(Workbench.drawing) { "nothing of a plug-in is being drawn" } }

@get:JvmName("localPluginScopeKey")
val localPluginScope = LocalPluginScope

class DialogRenderer<T : Entity>(val pluginScope: PluginScope, val render: (DialogEntity<T>, NoriaContext) -> Unit)

/** Draws each dialog shown under [key] with [render], until its entity is deleted. */
fun <T : Entity> ContributionScope.dialogRenderer(key: DialogKey<T>, render: (DialogEntity<T>, NoriaContext) -> Unit) {
  Workbench.dialogs[key.id] = DialogRenderer(pluginScope, render)
}

fun statusIcon(status: VcsStatus): IconKey? = IconKey(status.name.lowercase())

@JvmName("statusIconOf")
fun VcsStatus.statusIcon(): IconKey? = statusIcon(this)

enum class FilesKeyboardNavigation { Select }

class FrontendSettingKey<T>(val name: String, val default: T)

object FleetFrontendSettingsKeys {
  val filesKeyboardNavigation = FrontendSettingKey("files.keyboardNavigation", FilesKeyboardNavigation.Select)
}
