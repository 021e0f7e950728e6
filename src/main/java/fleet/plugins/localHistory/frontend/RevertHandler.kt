/*
 * Contribution point for registering revert handlers, which take two hashes.
 */
package fleet.plugins.localHistory.frontend

import fleet.kernel.plugins.ContributionPoint
import fleet.kernel.plugins.ContributionScope

@ContributionPoint
fun ContributionScope.localHistory(body: LocalHistoryRegistrar.() -> Unit) {
  // The anonymous registrar exists only while body runs, and each handleRevert call stores its
  // handler at once.
  object : LocalHistoryRegistrar {
    override fun handleRevert(handler: suspend (GitHash, GitHash) -> Unit) {
      // Each registered handler is stored as its own entity.
      new(LocalHistoryRevertHandler) {
        it[LocalHistoryRevertHandler.LambdaAttr] = handler
      }
    }
  }.body()
}
