// Stand-in for the editor's windows and dialogs (fleet.frontend.layout).
package fleet.frontend.layout

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.getRequired
import noria.ui.components.DialogFocusPolicy

/** Something views and dialogs are shown in. */
interface LayoutEntity : Entity

data class WindowEntity(override val eid: EID) : LayoutEntity {
  companion object : EntityType<WindowEntity>(::WindowEntity) {
    val activeViewAttr = optionalRef<Entity>("activeView")
  }

  val activeView by activeViewAttr
}

data class DialogKey<T : Entity>(val id: String)

data class ShowOpts(val windowEntity: WindowEntity)

data class DialogEntity<T : Entity>(override val eid: EID) : Entity {
  companion object : EntityType<DialogEntity<*>>({ DialogEntity<Entity>(it) }) {
    val keyAttr = requiredTransient<String>("key")
    val layoutAttr = requiredRef<LayoutEntity>("layout")
    /** The entity the dialog shows; deleting it closes the dialog. */
    val userEntityAttr = requiredRef<Entity>("userEntity")
    val focusPolicyAttr = requiredTransient<DialogFocusPolicy>("focusPolicy")
  }

  val key by keyAttr

  @Suppress("UNCHECKED_CAST")
  val userEntity: T get() = getRequired(userEntityAttr) as T
}

fun lastFocusedWindow(): WindowEntity = WindowEntity.all().last()

/** The layout of [window]: the stand-in's window holds its views and dialogs itself. */
fun layout(window: WindowEntity): LayoutEntity = window

@Suppress("UNCHECKED_CAST")
fun <T : Entity> ChangeScope.showDialog(layout: LayoutEntity, dialogKey: DialogKey<T>, dataProvider: T, focusPolicy: DialogFocusPolicy): DialogEntity<T> =
  new(DialogEntity) {
    it[DialogEntity.keyAttr] = dialogKey.id
    it[DialogEntity.layoutAttr] = layout
    it[DialogEntity.userEntityAttr] = dataProvider
    it[DialogEntity.focusPolicyAttr] = focusPolicy
  } as DialogEntity<T>
