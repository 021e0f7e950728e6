/*
 * Supplies the local-history commit list and tab entity types to the database through the entity
 * type provider interface.
 */
package fleet.plugins.localHistory.frontend

import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.impl.EntityTypeProvider

@Suppress("unused")
object LocalHistoryEntityTypeProvider : EntityTypeProvider {
  override fun getEntityTypes(): List<EntityType<*>> =
    listOf(
      LocalHistoryCommitList,
      LocalHistoryTabEntity,
    )
}
