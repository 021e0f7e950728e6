package fleet.plugins.localHistory.frontend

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
   * Loading contributes nothing.
   */
  override fun ContributionScope.load(pluginScope: PluginScope) = Unit
}
