// Stand-in for the editor's durable UI state (fleet.frontend.ui.db): kept per entity and name, whatever position draws it.
package fleet.frontend.ui.db

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import noria.StateCell

private val cells = HashMap<Pair<EID, String>, StateCell<*>>()

@Suppress("UNCHECKED_CAST")
fun <T> durableState(entity: Entity, key: String, init: () -> T): StateCell<T> =
  cells.getOrPut(entity.eid to key) { StateCell(init()) } as StateCell<T>
