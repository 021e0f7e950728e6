// Stand-in for the editor's reactive queries (fleet.kernel.rete): a query re-evaluates after each change and emits when its value differs.
package fleet.kernel.rete

import com.jetbrains.rhizomedb.DB
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map as mapFlow

class Query<T> internal constructor(internal val compute: () -> T)

fun <T> query(f: () -> T): Query<T> = Query(f)

fun <T, R> Query<T>.map(f: (T) -> R): Query<R> = Query { f(compute()) }

fun <T> Query<T>.asValuesFlow(): Flow<T> = DB.version.mapFlow { compute() }.distinctUntilChanged()
