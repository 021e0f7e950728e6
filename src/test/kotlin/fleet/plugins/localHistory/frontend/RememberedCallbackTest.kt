/*
 * Checks that RememberedCallback, RememberedCallbackOne and RememberedCallbackTwo each turn a
 * value into a callback that calls onRemembered on a RememberObserver. When onRemembered fails, or
 * the value is no observer, the callback logs a SEVERE record instead of throwing.
 */
package fleet.plugins.localHistory.frontend

import androidx.compose.runtime.RememberObserver
import androidx.compose.runtime.RuntimeLogger
import java.util.logging.Handler
import java.util.logging.Level
import java.util.logging.LogRecord
import java.util.logging.Logger
import kotlin.test.assertEquals
import org.junit.jupiter.api.Test

class RememberedCallbackTest {
  @Test
  fun `each callback calls onRemembered and logs a failure instead of throwing`() {
    val logged = mutableListOf<LogRecord>()
    val handler = object : Handler() {
      override fun publish(record: LogRecord) { logged += record }
      override fun flush() = Unit
      override fun close() = Unit
    }
    // The logger is taken by RuntimeLogger's qualified name and stops passing records to its
    // parents, so records land only in logged.
    Logger.getLogger(RuntimeLogger::class.qualifiedName).apply { useParentHandlers = false; addHandler(handler) }
    var calls = 0
    val observer = object : RememberObserver { override fun onRemembered() { calls++ } }
    val throwing = object : RememberObserver { override fun onRemembered() = error("boom") }
    val callbacks = listOf<(Any) -> () -> Unit>(::RememberedCallback, ::RememberedCallbackOne, ::RememberedCallbackTwo)
    for (callback in callbacks) {
      callback(observer)()
      callback(throwing)()
      callback("no observer")()
    }
    assertEquals(3, calls)
    // Two failures per callback make six records; the first two carry the error("boom")
    // IllegalStateException and the ClassCastException for the string.
    assertEquals(List(6) { Level.SEVERE }, logged.map { it.level })
    assertEquals(listOf(IllegalStateException::class, ClassCastException::class), logged.take(2).map { it.thrown::class })
  }
}
