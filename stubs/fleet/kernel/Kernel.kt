// Stand-in for the editor's kernel (fleet.kernel): transactions over the stand-in database, sagas, and the host's one event loop.
package fleet.kernel

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.DB
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.exists
import fleet.frontend.actions.ActionContext
import fleet.frontend.layout.lastFocusedWindow
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.job
import kotlinx.coroutines.launch

/** The host's event loop: every coroutine of the host and its plug-ins runs here, on the thread that drains it. */
object HostLoop : CoroutineDispatcher() {
  private val queue = ConcurrentLinkedQueue<Runnable>()
  private val failures = mutableListOf<Throwable>()

  val errors = CoroutineExceptionHandler { _, t -> failures += t }
  val scope = CoroutineScope(SupervisorJob() + this + errors)

  override fun dispatch(context: CoroutineContext, block: Runnable) {
    queue.add(block)
  }

  /** Runs queued work until none is left; a failure of any coroutine is thrown here. */
  fun drain() {
    while (true) {
      val task = queue.poll() ?: break
      task.run()
    }
    failures.firstOrNull()?.let { failures.clear(); throw it }
  }

  /** Ends every coroutine of the host and its plug-ins. */
  fun stop() {
    scope.coroutineContext.job.children.forEach { it.cancel() }
    drain()
  }

  @OptIn(ExperimentalCoroutinesApi::class)
  fun <T> run(f: suspend CoroutineScope.() -> T): T {
    val result = scope.async { f() }
    drain()
    check(result.isCompleted) { "host loop stalled" }
    return result.getCompleted()
  }
}

suspend fun <T> change(f: ChangeScope.() -> T): T = DB.change(f)

class SagaScope(scope: CoroutineScope) : CoroutineScope by scope {
  val actionContext = ActionContext(lastFocusedWindow())
}

fun CoroutineScope.saga(f: suspend SagaScope.() -> Unit): Job = launch { SagaScope(this).f() }

/** Runs [body] and cancels it once any of [entities] is deleted. */
suspend fun <T> withEntities(vararg entities: Entity, body: suspend CoroutineScope.() -> T): T = coroutineScope {
  val watch = launch {
    DB.version.first { entities.any { !it.exists() } }
    this@coroutineScope.cancel("entity deleted")
  }
  try {
    body()
  } finally {
    watch.cancel()
  }
}
