/*
 * Exposes the LocalHistoryRevertHandler type, so the handler entities created by the localHistory
 * contribution point have a registered type.
 */
package fleet.plugins.localHistory.frontend

import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.impl.EntityTypeProvider

object RevertHandlerEntityTypeProvider: EntityTypeProvider {
  override fun getEntityTypes(): List<EntityType<*>> {
    return listOf(LocalHistoryRevertHandler)
  }
}
