// Stand-in for the editor's logging (fleet.util.logging), over java.util.logging.
package fleet.util.logging

import java.util.logging.Level
import java.util.logging.Logger
import kotlin.reflect.KClass

class KLogger(private val logger: Logger) {
  val isDebugEnabled: Boolean get() = logger.isLoggable(Level.FINE)

  fun debug(message: String) = logger.fine(message)
  fun debug(message: () -> String) = logger.fine(message)
  fun info(message: String) = logger.info(message)
  fun info(message: () -> String) = logger.info(message)
  fun warn(message: String) = logger.warning(message)
  fun error(message: () -> String) = logger.severe(message)
  fun error(t: Throwable, message: String) = logger.log(Level.SEVERE, message, t)
}

object KLoggers {
  init {
    if (System.getProperty("java.util.logging.SimpleFormatter.format") == null) {
      System.setProperty("java.util.logging.SimpleFormatter.format", "%4\$s %3\$s: %5\$s%6\$s%n")
    }
  }

  fun logger(owner: KClass<*>) = KLogger(Logger.getLogger(owner.qualifiedName))
}
