// Stand-in for the editor's compose runtime layer (androidx.compose.runtime): positional state and effects of the recording renderer.
package androidx.compose.runtime

import fleet.kernel.HostLoop
import fleet.util.logging.KLoggers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import noria.Screen

/** A plain marker: the stand-in has no compiler plug-in. */
annotation class Composable

/**
 * Compose's RememberObserver also declares onForgotten and onAbandoned; this one has only
 * onRemembered.
 */
interface RememberObserver {
  fun onRemembered()
}

object RuntimeLogger {
  val logger = KLoggers.logger(RuntimeLogger::class)
}

class CompositionLocal<T>(private val read: () -> T) {
  val current: T get() = read()
}

fun <T> remember(init: () -> T): T = Screen.slot(init)

internal class Effect : Screen.Disposable {
  var keys: List<Any?>? = null
  var job: Job? = null

  override fun dispose() {
    job?.cancel()
  }
}

/** Starts [block] when first composed here and again when [keys] change; ends it when it leaves the screen. */
fun LaunchedEffect(vararg keys: Any?, block: suspend CoroutineScope.() -> Unit) {
  val effect = Screen.slot { Effect() }
  if (effect.job == null || effect.keys != keys.toList()) {
    effect.dispose()
    effect.keys = keys.toList()
    effect.job = HostLoop.scope.launch(block = block)
  }
}

/** Runs [effect] after every render pass that composes it. */
fun SideEffect(effect: () -> Unit) {
  Screen.afterPass(effect)
}
