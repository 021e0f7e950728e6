/*
 * Default supplier for the show flag, which always starts out false.
 */
package fleet.plugins.localHistory.frontend

internal object ShowStateDefault : () -> Boolean {
  override fun invoke(): Boolean {
    return false
  }
}
