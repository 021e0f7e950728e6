package fleet.plugins.localHistory.frontend

import fleet.frontend.navigation.view
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.Plugin
import fleet.kernel.plugins.PluginScope
import fleet.util.logging.KLogger
import fleet.util.logging.KLoggers

internal class LocalHistoryPlugin : Plugin<Unit> {
  /**
   * The companion serves as the plugin key, so key points back to it.
   */
  companion object : Plugin.Key<Unit> {
    val logger: KLogger = KLoggers.logger(LocalHistoryPlugin::class)
  }
  override val key: Plugin.Key<Unit> = LocalHistoryPlugin

  /**
   * Loading starts the worker and registers the restore dialog and the Snapshots view. Each navigation to the view is
   * stored in its tab with a new first number, so that the view reacts even to the same location twice.
   */
  override fun ContributionScope.load(pluginScope: PluginScope) {
    localHistoryWorker()
    restoreDialog()
    view(
      LocalHistoryTypeId,
      LocalHistoryName,
      createTab = { new(LocalHistoryTabEntity) {} },
      onNavigate = { tab, location ->
        tab[LocalHistoryTabEntity.NavigationCommand] = ((tab.navigationCommand?.first ?: 0L) + 1) to location
      },
    ) { tab -> LocalHistoryView(tab) }
  }
}
