/*
 * Registers the restore dialog entity type so its attributes can be stored.
 */
package fleet.plugins.localHistory.frontend

import com.jetbrains.rhizomedb.impl.EntityTypeProvider

object RevertDialogEntityTypeProvider : EntityTypeProvider {
  override fun getEntityTypes() = listOf(RestoreDialogEntity)
}
