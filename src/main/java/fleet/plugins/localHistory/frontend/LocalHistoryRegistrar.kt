package fleet.plugins.localHistory.frontend

/**
 * Handlers are suspend functions, so they can run only inside coroutines.
 */
interface LocalHistoryRegistrar {
  /**
   * Allows plugins to handle requests to revert to a specific local history entry
   * @param[handler] handler of revert requests, called with two hashes
   */
  fun handleRevert(handler: suspend (GitHash, GitHash) -> Unit)
}
