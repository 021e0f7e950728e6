/*
 * Default supplier for a fetching flag; it always returns false.
 */
package fleet.plugins.localHistory.frontend

internal object FetchingDefault : () -> Boolean {
  override fun invoke(): Boolean {
    return false
  }
}
