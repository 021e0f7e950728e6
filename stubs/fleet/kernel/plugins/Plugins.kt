// Stand-in for the editor's plug-in loading (fleet.kernel.plugins): a plug-in's load contributes to the host within one transaction.
package fleet.kernel.plugins

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.DB
import fleet.kernel.HostLoop
import fleet.kernel.change
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.job
import kotlinx.coroutines.launch

annotation class ContributionPoint

interface Plugin<T> {
  val key: Key<T>

  fun ContributionScope.load(pluginScope: PluginScope)

  interface Key<T>
}

class PluginScope internal constructor(name: String) :
  CoroutineScope by CoroutineScope(SupervisorJob(HostLoop.scope.coroutineContext.job) + HostLoop + HostLoop.errors + CoroutineName(name)) {
  fun changeAsync(f: ChangeScope.() -> Unit): Job = launch { change(f) }
}

interface ContributionScope : ChangeScope {
  val pluginScope: PluginScope
}

fun ContributionScope.worker(name: String, body: suspend CoroutineScope.() -> Unit) {
  pluginScope.launch(CoroutineName(name)) { body() }
}

/** The host's part: loads [plugin] and answers the scope its coroutines run in. */
fun loadPlugin(plugin: Plugin<*>): PluginScope {
  val scope = PluginScope(plugin::class.simpleName ?: "plugin")
  DB.change {
    val contributions = object : ContributionScope, ChangeScope by this {
      override val pluginScope = scope
    }
    with(plugin) { contributions.load(scope) }
  }
  return scope
}
