// Stand-in for the editor's entity type registration (com.jetbrains.rhizomedb.impl).
package com.jetbrains.rhizomedb.impl

import com.jetbrains.rhizomedb.EntityType

interface EntityTypeProvider {
  fun getEntityTypes(): List<EntityType<*>>
}
