// Stand-in for the editor's compose foundation (fleet.compose.foundation).
package fleet.compose.foundation

import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope

/** Starts [block] once where it is first composed, and ends it when it leaves the screen. */
fun LaunchedBackgroundEffect(block: suspend CoroutineScope.() -> Unit) = LaunchedEffect(Unit, block = block)

/** Keeps keyboard focus off; the recording renderer has no focus. */
fun Modifier.nonFocusable(): Modifier = this
